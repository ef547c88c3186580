/*
 * Creates and queries an SQLite database with three tables. pray_times holds one row per zone and
 * date, with that day's prayer times as a single text value. zone is seeded from two string-array
 * resources when the database is first created, and favorites_location holds saved zone codes.
 * Every column besides id is TEXT, so each lookup compares strings exactly as stored. A version
 * change drops all three tables and rebuilds them, which discards stored times and favourites and
 * reseeds the zones. Most methods open the writable database and close it when done.
 */
package com.dalvoza.waktusolat.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvoza.waktusolat.R;

import java.util.ArrayList;
import java.util.List;

public class WaktuSolatDbHelper extends SQLiteOpenHelper {
    /**
     * Used in onCreate to read the zone resources.
     */
    private Context mContext;

    // Database Version
    public static final int DATABASE_VERSION = 3;

    // Database Name
    public static final String DATABASE_NAME = "waktusolat3.db";

    // Pray times table name
    public static final String TABLE_NAME = "pray_times";

    private static final String TABLE_ZONE = "zone";

    // Table column names
    private static final String KEY_ID = "id";
    private static final String KEY_ZONE_CODE = "zone_code";
    private static final String KEY_ZONE_NAME = "zone_name";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_DAY = "day";
    private static final String KEY_MONTH = "month";
    private static final String KEY_YEAR = "year";
    /**
     * Holds the day's prayer times as one string, which is stored and returned unchanged.
     */
    private static final String KEY_PRAY_TIME = "pray_time";

    // favorite locations table
    private static final String TABLE_FAV = "favorites_location";
    public WaktuSolatDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // create table

        String CREATE_PRAY_TIMES_TABLE = "CREATE TABLE "+TABLE_NAME+"("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZONE + " TEXT,"
                + KEY_DAY + " TEXT, " + KEY_MONTH +" TEXT, "+ KEY_YEAR + " TEXT, " + KEY_PRAY_TIME + " TEXT " + ")";
        // This is a plain CREATE TABLE, unlike the two below, so it throws if pray_times already
        // exists; onUpgrade drops the table before calling here.
        sqLiteDatabase.execSQL(CREATE_PRAY_TIMES_TABLE);

        String CREATE_ZONES_TABLES = "CREATE TABLE IF NOT EXISTS "+TABLE_ZONE+"("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZONE_CODE + " TEXT,"
                + KEY_ZONE_NAME + " TEXT"
                + " )";
        sqLiteDatabase.execSQL(CREATE_ZONES_TABLES);



        // The arrays pair by index, with zone_names[i] stored alongside zone_codes[i], so
        // location_values must be at least as long as location.
        String[] zone_names = mContext.getResources().getStringArray(R.array.location);
        String[] zone_codes = mContext.getResources().getStringArray(R.array.location_values);
        //insert zones
        for (int i = 0; i < zone_names.length; i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_ZONE_CODE, zone_codes[i]);
            values.put(KEY_ZONE_NAME, zone_names[i]);
            // Inserting Row
            sqLiteDatabase.insert(TABLE_ZONE, null, values);
        }

        String CREATE_TABLE_FAV_LOCATION = "CREATE TABLE IF NOT EXISTS "+TABLE_FAV+"("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZONE_CODE + " TEXT"+ " )";
        sqLiteDatabase.execSQL(CREATE_TABLE_FAV_LOCATION);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drop older table if existed
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_ZONE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
        // Create tables again
        onCreate(sqLiteDatabase);
    }
    /**
     * Inserts one row per entry without checking for an existing row with the same zone and date.
     * The database is closed in finally even if an insert throws.
     */
    void addWaktuSolatMonthly(List<WaktuSolatDbData> waktuSolatDbDataList) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for (int i = 0; i < waktuSolatDbDataList.size(); i++) {
                WaktuSolatDbData waktuSolatDbData = waktuSolatDbDataList.get(i);
                ContentValues values = new ContentValues();
                values.put(KEY_ZONE, waktuSolatDbData.getZone());
                values.put(KEY_DAY, waktuSolatDbData.getDay());
                values.put(KEY_MONTH, waktuSolatDbData.getMonth());
                values.put(KEY_YEAR, waktuSolatDbData.getYear());
                values.put(KEY_PRAY_TIME, waktuSolatDbData.getPraytimes());
                // Inserting Row
                db.insert(TABLE_NAME, null, values);
            }
        }finally {

            db.close();
        }
    }
    /**
     * Matches on all four TEXT columns exactly as given, without lower-casing the zone. A match is
     * expected: with no row, moveToFirst leaves the cursor before the first row and getString
     * throws. With several matching rows, the first is returned. Column indices 0 to 5 follow the
     * CREATE TABLE column order.
     */
    WaktuSolatDbData getWaktuByDay(String day,String month, String year,String zone){
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlGet = "SELECT * FROM "+TABLE_NAME+" WHERE "+KEY_DAY+" = ? AND "+KEY_MONTH+" = ? AND "+KEY_YEAR+" = ? AND "+KEY_ZONE+" = ?";

        Cursor cursor = db.rawQuery(sqlGet, new String[]{String.valueOf(day), String.valueOf(month), String.valueOf(year), String.valueOf(zone)});
        WaktuSolatDbData data = new WaktuSolatDbData();
        try{
            if (cursor != null)
                cursor.moveToFirst();
            data.setId(Integer.parseInt(cursor.getString(0)));
            data.setZone(cursor.getString(1));
            data.setDay(cursor.getString(2));
            data.setMonth(cursor.getString(3));
            data.setYear(cursor.getString(4));
            data.setPraytimes(cursor.getString(5));


        }finally {
            cursor.close();
            db.close();
        }
        return data;
    }

    int checkMonthlyDatabase(String zone,String month, String year){
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlGet = "SELECT * FROM "+ TABLE_NAME +" WHERE "+ KEY_MONTH +" = ? AND "+ KEY_YEAR +" = ? AND "+ KEY_ZONE +" = ?";


        // Only the zone is lower-cased, so a row matches only if its zone was stored in lower
        // case. The count equals the number of stored days, e.g. 30 for a fully loaded 30-day
        // month.
        Cursor cursor = db.rawQuery(sqlGet, new String[]{String.valueOf(month), String.valueOf(year), zone.toLowerCase()});

        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }


    /**
     * Empties pray_times and favorites_location but keeps the zone table.
     */
    void deleteAll(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,null,null);
        db.delete(TABLE_FAV,null,null);

        db.close(); // Closing database connection
    }
    void dropTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.close();
    }
    /**
     * Needs pray_times to be absent, as after dropTable; otherwise execSQL throws.
     */
    void createTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_PRAY_TIMES_TABLE = "CREATE TABLE "+TABLE_NAME+"("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ZONE + " TEXT,"
                + KEY_DAY + " TEXT, " + KEY_MONTH +" TEXT, "+ KEY_YEAR + " TEXT, " + KEY_PRAY_TIME + " TEXT " + ")";
        db.execSQL(CREATE_PRAY_TIMES_TABLE);
        db.close();
    }

    boolean checkZones(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM "+TABLE_ZONE ;
        Cursor cursor = db.rawQuery(sql, null);
        try{


            // Returns true only when there are two or more zones; zero or one row, or any
            // exception, gives false.
            if(cursor.getCount() > 1){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){

        }finally {
            cursor.close();
        }


        return false;

    }

    /**
     * The code is lower-cased before matching. A match is expected: with none, reading column 1
     * throws, though the database is still closed in finally.
     */
    Zone getZoneByCode(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM "+TABLE_ZONE +" WHERE "+KEY_ZONE_CODE+" = ?";
        Cursor cursor = null;
        Zone zone = new Zone();
        try {

            cursor = db.rawQuery(sql, new String[]{code.toLowerCase()});
            if (cursor != null)
                cursor.moveToFirst();

            zone.setZoneCode(cursor.getString(1));
            zone.setZoneName(cursor.getString(2));
        }finally {
            if(cursor != null){
                cursor.close();
            }
            db.close();
        }
        return zone;
    }
    List<Zone> getAllZones(){
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM "+TABLE_ZONE;
        Cursor cursor = db.rawQuery(sql, null);
        List<Zone> zones = new ArrayList<Zone>();
        try {
            if (cursor != null) {
                try {

                    cursor.moveToFirst();
                    // Walks exactly getCount rows. If an exception occurs part way, it is printed
                    // and the zones read so far are returned.
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Zone zone = new Zone();
                        zone.setZoneCode(cursor.getString(1));
                        zone.setZoneName(cursor.getString(2));
                        zones.add(zone);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }finally {
            cursor.close();
            db.close();
        }
        return zones;
    }

    /**
     * Adds a row even if the code is already saved; callers can use checkExistingFavByCode to
     * check first.
     */
    void saveFavZone(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_ZONE_CODE, code);
        // Inserting Row
        db.insert(TABLE_FAV, null, values);
    }

    List<String> getFavZones(){
        List<String> favZones = new ArrayList<>();
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM "+TABLE_FAV;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {

                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Column 1 is zone_code; column 0 is the id.
                    favZones.add(cursor.getString(1));
                    cursor.moveToNext();
                }
            } finally {
                cursor.close();
                db.close();
            }

        }
        return favZones;
    }
    /**
     * Matches the code exactly, without lower-casing.
     */
    boolean checkExistingFavByCode(String code){
        boolean isExists = false;
        SQLiteDatabase db = this.getWritableDatabase();
        String sql = "SELECT * FROM "+TABLE_FAV+" WHERE "+KEY_ZONE_CODE +" = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(code)});
        if(cursor != null){
            try{
                if(cursor.getCount() > 0){
                    isExists = true;
                }else{
                    isExists = false;
                }
            }finally {
                cursor.close();
                db.close();
            }

        }
        return isExists;

    }

    void deleteFavZoneByCode(String code){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this code, duplicates included.
        db.delete(TABLE_FAV,KEY_ZONE_CODE+" = ?",new String[]{code});
        db.close();

    }
}

/*
 * Wraps one WaktuSolatDbHelper built from the given context and passes most calls straight
 * through. It adds a few small rules: a monthly count above zero means the month is stored,
 * favourite codes are resolved to Zone objects, and a code already in the favourites is not saved
 * again.
 */
package com.dalvoza.waktusolat.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' way into WaktuSolatDbHelper.
 */
public class DBOperations {

    private WaktuSolatDbHelper dbHelper;

    public DBOperations(Context context) {
        dbHelper = new WaktuSolatDbHelper(context);
    }

    public boolean checkDatabaseMonthlyExists(String month, String year, String zone) {
        // The argument order differs: this method takes month, year, zone, but the helper takes
        // zone, month, year. Any count above zero is treated as stored.
        return dbHelper.checkMonthlyDatabase(zone, month, year) > 0;
    }

    public WaktuSolatDbData getWaktuByDay(String day, String month, String year, String zone) {
        return dbHelper.getWaktuByDay(day, month, year, zone);
    }

    public void insertMonthly(List<WaktuSolatDbData> waktuSolatDbDataList) {
        dbHelper.addWaktuSolatMonthly(waktuSolatDbDataList);
    }

    public Zone getZoneByCode(String code) {
        return dbHelper.getZoneByCode(code);
    }

    public List<Zone> getAllZones() {
        return dbHelper.getAllZones();
    }

    /**
     * The favourite codes, each with its zone name.
     */
    public List<Zone> getAllFavZones() {
        List<Zone> zones = new ArrayList<Zone>();
        // Makes one getZoneByCode lookup per favourite code, in the order getFavZones returns
        // them.
        for (String code : dbHelper.getFavZones()) {
            zones.add(dbHelper.getZoneByCode(code));
        }
        return zones;
    }

    /**
     * False when the code is a favourite already.
     */
    public boolean addFavLocation(String code) {
        // A repeated code is refused here before saving. DrawersTest expects the
        // fav_location_exists toast when this returns false.
        if (dbHelper.checkExistingFavByCode(code)) {
            return false;
        }
        dbHelper.saveFavZone(code);
        return true;
    }

    public void deleteFavZone(String code) {
        dbHelper.deleteFavZoneByCode(code);
    }

    /**
     * Clears the stored times and the favourites; the zones stay.
     */
    public void deleteAll() {
        dbHelper.deleteAll();
    }
}

/*
 * Binds a list of prayer times into rows. Position 0 is a header showing the zone, the date, the
 * Islamic date, the next prayer time and the time left until it. Each later position shows one
 * prayer's title, formatted time and icon. The constructor reads the clock and the time-format
 * preference once, sorts the raw timestamp strings in place, formats them, and finds the next and
 * current prayer, so every row reflects the moment of construction. Timestamps arrive as epoch
 * seconds, possibly wrapped in double quotes, and are stripped and multiplied by 1000 wherever
 * they meet the millisecond clock. Items of the backing list sit one index ahead of the times,
 * with index 0 reserved for the header.
 */
package com.dalvoza.waktusolat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class WaktuListAdapterFour extends ArrayAdapter<String> {
    private int[] waktuIcons;
    /**
     * Raw epoch-second strings. This is the same array the constructor sorts, so it is in sorted
     * order after construction.
     */
    private String[] mPray_times;
    private Context mContext;
    /**
     * Display strings aligned by index with mPray_times; an entry that fails to parse stays null.
     */
    private String[] mConvertedPrayTimes;
    private String mDay;
    private String mMonth;
    private String mYear;
    private String realMonth;
    private String mZone;
    /**
     * Index into the sorted times of the first one still ahead of currentTimestamp, or -1 when
     * none is; getView turns -1 into 0.
     */
    private int nextWaktuPosition;
    /**
     * Clock captured once in initTimes. The next and current positions are fixed against it, while
     * getTimeRange reads a fresh clock on each call.
     */
    private Long currentTimestamp;
    /**
     * Read from the timeFormat preference in initTimes; when true, getConverted uses h:mm a
     * instead of H:mm.
     */
    private boolean time12 = true;
    private int[] currentWaktuIcons;
    private DBOperations dbOperations;
    /**
     * Index of the last time, in array order, already passed at currentTimestamp, or -1 when none
     * has; getView turns -1 into 7.
     */
    private int currentWaktuPosition;
    private String islamicDate;
    private SharedPreferences prefs;


    /**
     * Index 0 is Roboto Light, 1 is Roboto Thin and 2 is Roboto Bold; getView picks fonts by these
     * indices.
     */
    Typeface[] mTypeFaces;
    public WaktuListAdapterFour(Context context, ArrayList<String> arrayList, String[] pray_times, String zone,String islamicDate) {
        super(arrayList);
        mContext = context;
        mPray_times = pray_times;
        this.islamicDate =  islamicDate;
        Typeface robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        Typeface robotoThin = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        mTypeFaces = new Typeface[]{robotoLight,robotoThin,robotoBold};
        // Must run before the formatting and position lookups below, because it sets time12, used
        // by getConverted, and currentTimestamp, used by both position searches. It reads
        // preferences through mContext, so mContext must already be assigned.
        initTimes();
        // Sorts the caller's array in place. mPray_times refers to the same array, so it and the
        // positions found below all use the sorted order.
        Arrays.sort(pray_times, new AlphanumComparator());
        mConvertedPrayTimes = getConvertedTimeStamps(pray_times);
        mZone = zone;

        // Sized from the item list but filled only at indices 0 to 7 below, so the list must hold
        // at least eight items.
        waktuIcons = new int[arrayList.size()];
        currentWaktuIcons = new int[arrayList.size()];
        dbOperations = new DBOperations(context);
        nextWaktuPosition =  getNextWaktuSolat(pray_times);
        currentWaktuPosition = getCurrentWaktuPos(pray_times);
        waktuIcons[0] = (R.drawable.ic_imsak);
        waktuIcons[1] = (R.drawable.ic_subuh);
        waktuIcons[2] = (R.drawable.ic_syuruk);
        waktuIcons[3] = (R.drawable.ic_dhuha);
        waktuIcons[4] = (R.drawable.ic_zohor);
        waktuIcons[5] = (R.drawable.ic_asar);
        waktuIcons[6] = (R.drawable.ic_maghrib);
        waktuIcons[7] = (R.drawable.ic_isyak);

        currentWaktuIcons[0] = (R.drawable.current_imsak);
        currentWaktuIcons[1] = (R.drawable.current_subuh);
        currentWaktuIcons[2] = (R.drawable.current_syuruk);
        currentWaktuIcons[3] = (R.drawable.current_dhuha);
        currentWaktuIcons[4] = (R.drawable.current_zohor);
        currentWaktuIcons[5] = (R.drawable.current_asar);
        currentWaktuIcons[6] = (R.drawable.current_maghrib);
        currentWaktuIcons[7] = (R.drawable.current_isyak);

    }
    private void initTimes(){
        currentTimestamp = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        mYear = ""+calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (0 = January). mMonth keeps that value and feeds
        // getMonthInMalay, while realMonth holds the one-based number.
        mMonth = ""+calendar.get(Calendar.MONTH);
        mDay = ""+calendar.get(Calendar.DAY_OF_MONTH);
        realMonth = ""+(Integer.parseInt(mMonth)+1);
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        time12 = prefs.getBoolean("timeFormat",true);
    }
    /**
     * Expects a zero-based month from 0 to 11; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getMonthInMalay(int number){
        String[] months = new String[]{
          "Januari",
          "Februari",
          "Mac",
          "April",
          "Mei",
          "Jun",
          "Julai",
          "Ogos",
          "September",
          "Oktober",
          "November",
          "Disember",

        };
        return months[number];
    }
    /**
     * Returns, as an index, the first time in array order that is later than currentTimestamp. The
     * first loop finds that value in milliseconds. The second loop rebuilds the times in seconds
     * so that indexOf can match nextShortest/1000 using Long.equals.
     */
    private int getNextWaktuSolat(String[] prayTimestamp) {
        Long nextShortest = new Long(0);
        for (String s:prayTimestamp) {
            Long current = Long.parseLong(s.replaceAll("\"", "").trim())*1000;
            if(current - currentTimestamp > 0) { // first prayer time still in the future
                nextShortest = current;

                break;
            }

        }
        int index = 0;
        Long[] newWaktuData = new Long[prayTimestamp.length];
        for (String s : prayTimestamp) {
            newWaktuData[index] = Long.parseLong(s.replaceAll("\"", "").trim()) ;
            index++;
        }
        // When no time lies ahead, nextShortest stays 0, which matches no entry unless one is 0,
        // so the result is -1. A duplicated timestamp resolves to its first index.
        return Arrays.asList(newWaktuData).indexOf(nextShortest/1000);
    }
    /**
     * Formats the time left until a quoted epoch-second string. A time already passed is pushed
     * one day ahead: a time one hour ago gives a diff of 23 hours and "23 jam lagi". For times
     * ahead, 2 h 30 min gives "2 jam 30 minit lagi", 45 min gives "45 minit lagi" and exactly 3 h
     * gives "3 jam lagi".
     */
    private String getTimeRange(String timestampString) {
        Long currentTimestamp = System.currentTimeMillis();

        Long timestamp = Long.parseLong(timestampString.replace("\"", "").trim());

        timestamp = timestamp * 1000; // convert to millisecond or epoch time
        String remainingText = "Error";
        Long diff = timestamp - currentTimestamp;
        if(diff < 0){
            diff = timestamp+ 24 * 60 * 60 * 1000 - currentTimestamp;
        }


        long diffSeconds = diff / 1000 % 60;
        long diffMinutes = diff / (60 * 1000) % 60;
        // Taken modulo 24, so a diff longer than a day shows only its remaining hours.
        long diffHours = diff / (60 * 60 * 1000) % 24;
        long diffDays = diff / (24 * 60 * 60 * 1000);


        // A diff of exactly 0 leaves the text as "Error".
        if(diff > 0) {
            if (diffHours == 0) {
                remainingText = diffMinutes + " minit lagi";
            } else if (diffMinutes == 0) {
                remainingText = diffHours + " jam lagi";
            } else {
                remainingText = diffHours + " jam " + diffMinutes + " minit lagi";
            }

        }
       return remainingText;
    }
    /**
     * An unparseable entry prints its stack trace and leaves a null slot, which keeps the indices
     * aligned with the input.
     */
    private String[] getConvertedTimeStamps(String[] times) {
        String[] convertedPrayTimes = new String[times.length];

        for (int i = 0; i < times.length; i++) {
            try{
                String originalTime = times[i].replace("\"", "").trim();
                Long timestamp = Long.parseLong(originalTime);
                convertedPrayTimes[i] = getConverted(timestamp);
            }catch (NumberFormatException ne){
                ne.printStackTrace();
            }



        }

        return convertedPrayTimes;
    }
    /**
     * Formats with the device's default locale and time zone. For example, 13:05 local time gives
     * "1:05 PM" in an English locale when time12 is set, and "13:05" otherwise.
     */
    private String getConverted(long timeStamp) {
        Date date = new Date(timeStamp * 1000);
        String format;
        if(time12){
            format = "h:mm a";
        }else{
            format = "H:mm";
        }
        SimpleDateFormat f = new SimpleDateFormat(format);

        return f.format(date);
    }
    /**
     * Overwrites currentWaktu with each time before currentTimestamp, so it ends on the last such
     * time in array order. The index lookup then works as in getNextWaktuSolat, returning -1 when
     * no time has passed.
     */
    private int getCurrentWaktuPos(String[] prayTimestamp) {
        Long currentWaktu = new Long(0);
        for (String s:prayTimestamp) {
            Long temp = Long.parseLong(s.replaceAll("\"", "").trim())*1000;
            if(currentTimestamp > temp) {
                currentWaktu = temp;
            }
        }

        int index = 0;
        Long[] newWaktuData = new Long[prayTimestamp.length];
        for (String s : prayTimestamp) {
            newWaktuData[index] = Long.parseLong(s.replaceAll("\"", "").trim()) ;
            index++;
        }
        return Arrays.asList(newWaktuData).indexOf(currentWaktu/1000);
    }

    /**
     * pos is a row position starting at 1. pos - 1 indexes the times, while pos indexes
     * waktuTitles. Passing 0 throws. A time still ahead gives the time left, a time passed gives
     * praytime_ended.
     */
    public String getRemainingFromCurrent(int pos){
        String remaining;
        // Compares against the clock captured at construction, while the text below comes from
        // getTimeRange, which uses a fresh clock.
        Long waktuTimestamp = Long.parseLong(mPray_times[pos-1].replace("\"", "").trim())*1000;
        if(waktuTimestamp - currentTimestamp > 0){
            remaining =  getTimeRange(mPray_times[pos-1])+" sebelum "+mContext.getResources().getStringArray(R.array.waktuTitles)[pos];
        }else{
            remaining = mContext.getString(R.string.praytime_ended);
        }
        return remaining;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View customView = convertView;
        ViewHolder holder;
        // Position fallbacks: if no prayer has passed yet, index 7 is highlighted; if no prayer
        // lies ahead, the header shows index 0.
        if(currentWaktuPosition == -1){
            currentWaktuPosition = 7;
        }
        if(nextWaktuPosition == -1){
            nextWaktuPosition = 0;
        }
        // A new layout is inflated on every call, so convertView only supplies an existing holder,
        // whose fields are then pointed at the new views.
        if ((position )== 0){//first pos
            if (convertView == null) {
                holder = new ViewHolder();

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            customView = LayoutInflater.from(mContext).inflate(R.layout.custom_frontlistviewfour, parent, false);

            holder.textViewLocation = customView.findViewById(R.id.textViewLocation);
            holder.textViewNextWaktu = customView.findViewById(R.id.textViewWaktuMain);
            holder.textViewNextTime= customView.findViewById(R.id.textViewWaktuTimeMain);
            holder.textViewDate= customView.findViewById(R.id.textViewDateMain);
            holder.textViewRemaining= customView.findViewById(R.id.textViewRemainingMain);
            holder.textViewIslamicDate = customView.findViewById(R.id.textViewDateMainIslamic);

            customView.setTag(holder);

            // Looked up each time the header row binds. zoneName is final so the toast listener
            // below can capture it.
            final String zoneName = dbOperations.getZoneByCode(mZone).getZoneName();
            holder.textViewLocation.setText(zoneName);


            // Items sit one ahead of the times, so the title for time index n is item n+1.
            holder.textViewNextWaktu.setText(getItem(nextWaktuPosition+1));
            holder.textViewNextTime.setText(mConvertedPrayTimes[nextWaktuPosition]);


            // mMonth is zero-based, so day 5 with mMonth 7 gives "5 Ogos" followed by the year.
            holder.textViewDate.setText(mDay+" "+getMonthInMalay(Integer.parseInt(mMonth))+" "+mYear);

            holder.textViewRemaining.setText(getTimeRange(mPray_times[nextWaktuPosition].replace("\"", "").trim()));

            holder.textViewIslamicDate.setText(islamicDate);
            holder.textViewDate.setTypeface(mTypeFaces[0]);
            holder.textViewRemaining.setTypeface(mTypeFaces[0]);
            holder.textViewLocation.setTypeface(mTypeFaces[0]);
            holder.textViewNextWaktu.setTypeface(mTypeFaces[0]);
            holder.textViewNextTime.setTypeface(mTypeFaces[2]);
            holder.textViewIslamicDate.setTypeface(mTypeFaces[0]);

            holder.imageViewSetting = customView.findViewById(R.id.imageViewSetting);
            holder.imageviewIcon = customView.findViewById(R.id.imageViewCurrentIcon);

            // The header shows the highlighted icon for the next prayer, not the current one.
            holder.imageviewIcon.setImageResource(currentWaktuIcons[nextWaktuPosition]);
            // Requires mContext to be a WaktuSolatMain; with any other Context, a tap throws
            // ClassCastException.
            holder.imageViewSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WaktuSolatMain) mContext).getDrawerLayout().openDrawer(((WaktuSolatMain) mContext).getRightDrawer());
                }
            });
            holder.textViewLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(mContext,zoneName,Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            if (convertView == null) {
                holder = new ViewHolder();

            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            customView = LayoutInflater.from(mContext).inflate(R.layout.custom_listviewfour, parent, false);
            holder.waktuText = customView.findViewById(R.id.textViewWaktu);
            holder.waktuTime = customView.findViewById(R.id.textViewTime);
            holder.waktuImage = customView.findViewById(R.id.imageViewWaktuIcon);
            customView.setTag(holder);

            // Row position p shows time p-1, title item p and icon p-1. For example, position 1
            // shows time 0 with ic_imsak.
            holder.waktuTime.setText(mConvertedPrayTimes[(position - 1)].replace("\"", "").trim());
            holder.waktuText.setText(getItem(position));
            holder.waktuImage.setImageResource(waktuIcons[position-1]);
            holder.waktuText.setTypeface(mTypeFaces[0]);
            holder.waktuTime.setTypeface(mTypeFaces[0]);
        }

        // Alternates two greens by parity, then the check below overrides with orange. For
        // example, currentWaktuPosition 4 highlights row 5. The header at position 0 would need
        // index -1, which the fallback above rules out.
        if(position%2 == 0){
            customView.setBackgroundColor(Color.parseColor("#408740"));
        }else{
            customView.setBackgroundColor(Color.parseColor("#387738"));
        }
        if(position-1 == currentWaktuPosition){
            customView.setBackgroundColor(Color.parseColor("#f39c12"));
        }

        return customView;
    }

    /**
     * Caches view references per row. Header rows use the location, date, next-prayer and image
     * fields; item rows use waktuText, waktuImage and waktuTime.
     */
    static class ViewHolder {
        TextView waktuText;
        ImageView waktuImage;
        TextView waktuTime;
        TextView textViewLocation;
        TextView textViewNextWaktu;
        TextView textViewNextTime;
        TextView textViewDate;
        TextView textViewRemaining;
        TextView textViewIslamicDate;
        ImageView imageViewSetting;
        ImageView imageviewIcon;

    }


}

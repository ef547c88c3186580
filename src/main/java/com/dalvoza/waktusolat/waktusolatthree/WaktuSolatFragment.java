/*
 * Builds a ListView for WaktuListAdapterFour from four inputs: the comma-separated pray_times
 * argument, the zone argument, the waktuTitles array and today's Hijri date. Tapping a time row
 * shows a toast with the adapter's remaining-time text for that row.
 */
package com.dalvoza.waktusolat.waktusolatthree;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.util.WaktuListAdapterFour;

import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Today's times for a zone, from the arguments WaktuSolatMain.initUI sets: a header for the next
 * prayer, then a row per time.
 */
public class WaktuSolatFragment extends Fragment {

    /**
     * Malay month names in Hijri order; index 0 is month 1.
     */
    private static final String[] HIJRI_MONTHS = {"Muharram", "Safar", "Rabiulawal", "Rabiulakhir",
            "Jamadilawal", "Jamadilakhir", "Rejab", "Syaaban", "Ramadan", "Syawal", "Zulkaedah", "Zulhijjah"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_waktu_solat, container, false);
        // Arguments must be set before the view is created; with none, args is null and the next
        // lines throw.
        Bundle args = getArguments();

        // Makes a mutable copy, because Arrays.asList alone gives a fixed-size list.
        ArrayList<String> titles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.waktuTitles)));
        // The string is only split here; reading each element is left to the adapter.
        String[] prayTimes = args.getString("pray_times").split(",");

        final WaktuListAdapterFour adapter = new WaktuListAdapterFour(getActivity(), titles, prayTimes, args.getString("zone"), getIslamicDate());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the header, rows 1 and up are the times.
                if (i > 0) {
                    // Position i is passed unchanged, so the adapter receives it with the header
                    // offset included.
                    Toast.makeText(getActivity(), adapter.getRemainingFromCurrent(i), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return listView;
    }

    /**
     * Today's Hijri date, e.g. "27 Jamadilakhir 1448".
     */
    private String getIslamicDate() {
        // Uses the system clock and default time zone in Java's built-in Hijrah calendar, which is
        // Umm al-Qura.
        HijrahDate today = HijrahDate.now();
        // MONTH_OF_YEAR runs from 1 to 12, hence the - 1. YEAR is the Hijri year.
        return today.get(ChronoField.DAY_OF_MONTH) + " " + HIJRI_MONTHS[today.get(ChronoField.MONTH_OF_YEAR) - 1]
                + " " + today.get(ChronoField.YEAR);
    }
}

/*
 * Binds masjid names and matching distance strings to list rows, giving alternate rows one of two
 * background colours. Names are passed to the listviewanimations ArrayAdapter superclass and read
 * back with getItem. Distances come from a separate list using the same position, so both lists
 * must have the same length and order.
 */
package com.dalvoza.waktusolat.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvoza.waktusolat.R;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;

public class MasjidListAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private ArrayList<String> mMasjidList;
    private ArrayList<String> mDistanceList;

    public MasjidListAdapter(Context context, ArrayList<String> masjidList, ArrayList<String> distanceList) {
        super(masjidList);
        this.mContext = context;
        this.mMasjidList = masjidList;
        this.mDistanceList = distanceList;
    }

    @Override
    public long getItemId(int position) {
        // The id is the name's hash code, so two masjids with the same name get the same id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        LayoutInflater inf = LayoutInflater.from(mContext);
        View v = convertView;
        TextView textViewMasjidName;
        TextView textViewMasjidDistance;
        if (v == null) {
            v = inf.inflate(R.layout.custom_masjid_row_layout, viewGroup, false);
        }

        textViewMasjidName = v.findViewById(R.id.textViewMasjidName);
        textViewMasjidDistance = v.findViewById(R.id.textViewDistance);
        textViewMasjidName.setText(getItem(i));
        // The distance is read by the row's index. If the distance list is shorter than the name
        // list, this line throws IndexOutOfBoundsException.
        textViewMasjidDistance.setText(mDistanceList.get(i));

        // Odd positions get the first colour and even positions the second. For example, i=3 uses
        // "#408740" and i=4 uses "#387738".
        if (i % 2 != 0) {
            v.setBackgroundColor(Color.parseColor("#408740"));
        } else {
            v.setBackgroundColor(Color.parseColor("#387738"));
        }
        return v;
    }


}

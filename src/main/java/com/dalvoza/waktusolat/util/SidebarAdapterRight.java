/*
 * Fills the right drawer with one row per Options entry, each showing a title, a description and
 * an icon. Rows are recycled through convertView and rebound on every call.
 */
package com.dalvoza.waktusolat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvoza.waktusolat.R;

import java.util.List;

public class SidebarAdapterRight extends BaseAdapter {

    private Context mContext;
    List<Options> mOptions;

    public SidebarAdapterRight(Context context, List<Options> options) {
        this.mContext = context;
        this.mOptions = options;
    }

    @Override
    public int getCount() {
        // Unlike the left drawer, there is no extra row, so the row count equals the option count.
        return mOptions.size();
    }

    @Override
    public Object getItem(int i) {
        // Every position reports 0, so rows are identified only by their index.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        if(v == null){
            // A row is inflated only when no recycled view is offered.
            v = LayoutInflater.from(mContext).inflate(R.layout.custom_right_sidebar_layout, viewGroup, false);
        }
        // bind on every call so recycled rows show the current option
        TextView textViewTitle = v.findViewById(R.id.text);
        TextView textViewDetails = v.findViewById(R.id.textDetails);
        textViewTitle.setText(mOptions.get(i).getTitle());
        textViewDetails.setText(mOptions.get(i).getDescription());


        ImageView imageViewIcon = v.findViewById(R.id.icon);
        // getIcon is used as a drawable resource id.
        imageViewIcon.setImageResource(mOptions.get(i).getIcon());

        return v;
    }

}

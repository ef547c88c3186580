/*
 * Fills the left drawer with one row per favourite Zone, followed by a final row for adding a
 * location. Each zone row shows its name and a delete icon, except the first row, which has no
 * icon. Tapping the icon opens a confirm dialog. Confirming deletes the zone by its code through
 * DBOperations, then asks the host WaktuSolatMain to rebuild the drawer. The Context passed in
 * must therefore be a WaktuSolatMain.
 */
package com.dalvoza.waktusolat.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.waktusolatthree.WaktuSolatMain;

import java.util.List;

public class SidebarAdapter extends BaseAdapter {

    private Context mContext;
    List<Zone> mLocations;
    private DBOperations dbOperations;

    public SidebarAdapter(Context context, List<Zone> list, DBOperations dbO) {
        this.mContext = context;
        this.mLocations = list;
        dbOperations = dbO;
    }

    @Override
    public int getCount() {
        // The extra one is the add-location row. An empty zone list still gives a count of 1,
        // showing only that row.
        return mLocations.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Every position reports 0, so rows are identified only by their index in getView.
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        //check if it is the last row. Show the add favourite location row if it is
        if (i == mLocations.size()) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.sidebar_add_location_layout, viewGroup, false);
            return v;
        }

        // Zone rows are inflated fresh on every call and convertView is ignored, so there is no
        // stale binding to clear.
        View v = LayoutInflater.from(mContext).inflate(R.layout.custom_sidebar_layout, viewGroup, false);

        TextView textViewLocationName = v.findViewById(R.id.text);
        textViewLocationName.setText(mLocations.get(i).getZoneName());

        ImageView imageViewDelete = v.findViewById(R.id.imageViewDelete);
        // Position 0 hides its delete icon, so the first favourite cannot be removed from this
        // list.
        if (i == 0) {
            imageViewDelete.setVisibility(View.GONE);
        }
        final int pos = i;

        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //display delete prompt dialog
                promptDelete(pos);

            }
        });

        return v;
    }


    private void promptDelete(final int pos) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        // The message is the confirm text followed by a space and the zone name.
        dialogBuilder.setMessage(mContext.getString(R.string.confirm_delete) + " " + mLocations.get(pos).getZoneName());
        dialogBuilder.setTitle(mContext.getString(R.string.confirm_delete_title));
        dialogBuilder.setPositiveButton(mContext.getString(R.string.yes_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The zone is deleted by its code, not its name. The cast to
                        // WaktuSolatMain throws ClassCastException if this adapter was built with
                        // any other Context.
                        dbOperations.deleteFavZone(mLocations.get(pos).getZoneCode());
                        ((WaktuSolatMain) mContext).setInitLeftDrawer();

                        // The toast reads "location", the zone name, then the deleted text, each
                        // separated by a space.
                        Toast.makeText(mContext, mContext.getString(R.string.location) + " " + mLocations.get(pos).getZoneName() + " " + mContext.getString(R.string.has_been_deleted), Toast.LENGTH_SHORT).show();


                    }
                }
        ).setNegativeButton(mContext.getString(R.string.no_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling closes the dialog without touching the database or the
                        // drawer.
                        dialog.cancel();
                    }
                });
        //generate and display the prompt dialog
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }
}

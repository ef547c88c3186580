/*
 * Stand-in for the Google Maps map: it keeps the camera and the markers it is given and lists
 * them in the fragment's view (see MapFragment).
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private final LinearLayout view;
    private final TextView cameraView;
    private LatLng target;
    private float zoom;
    private OnInfoWindowClickListener onInfoWindowClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        cameraView = row("");
    }

    private TextView row(String text) {
        TextView row = new TextView(view.getContext());
        row.setText(text);
        row.setTextColor(Color.WHITE);
        row.setBackgroundColor(Color.parseColor("#2c5e2c"));
        row.setPadding(24, 24, 24, 24);
        view.addView(row);
        return row;
    }

    /**
     * Empty in this stub, unlike Google Maps, where it turns the my-location layer on or off.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        zoom = update.zoom;
        cameraView.setText("Kamera: " + target.latitude + "," + target.longitude + " zum " + zoom);
    }

    /**
     * Moves at once, ignoring the duration and the callback, so neither onFinish nor onCancel is
     * ever called, unlike Google Maps.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options.getPosition());
        row(options.getTitle() + "\n" + options.getSnippet()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}

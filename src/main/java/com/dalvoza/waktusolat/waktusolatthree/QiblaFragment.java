/*
 * Shows a single text line with the Qibla bearing in whole degrees. It uses the newest cached fix
 * when there is one. Otherwise it subscribes to live fixes, shows the first one and unsubscribes,
 * or shows a toast when no provider is enabled. Updates are also removed when the view is
 * destroyed.
 */
package com.dalvoza.waktusolat.waktusolatthree;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvoza.waktusolat.R;
import com.dalvoza.waktusolat.util.LocationHelper;

/**
 * The Qibla direction: the bearing from true north to the Kaaba, from the device location.
 */
public class QiblaFragment extends Fragment {

    /**
     * The inflated layout's root is itself this TextView.
     */
    private TextView textViewQibla;
    private LocationHelper locationHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textViewQibla = (TextView) inflater.inflate(R.layout.fragment_qibla, container, false);

        locationHelper = new LocationHelper(getActivity());
        Location lastKnownLocation = locationHelper.getLastKnownLocation();
        if (lastKnownLocation != null) {
            showQibla(lastKnownLocation);
        } else {
            locationHelper.requestLocationUpdates(new LocationHelper.LocationResult() {
                @Override
                public void gotLocation(Location location, String provider) {
                    if (location == null) {
                        Toast.makeText(getActivity(), getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
                    } else {
                        showQibla(location);
                        // Only the first fix is used; unsubscribing drops any later fixes from the
                        // other provider.
                        locationHelper.removeUpdates();
                    }
                }
            });
        }
        return textViewQibla;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This also covers the case where no fix arrived before the view went away.
        locationHelper.removeUpdates();
    }

    private void showQibla(Location location) {
        // The provider name is empty because this Location only carries the Kaaba's coordinates.
        Location kaaba = new Location("");
        kaaba.setLatitude(21.4225);
        kaaba.setLongitude(39.8262);
        // bearingTo gives -180 to 180 degrees east of true north.
        int bearing = Math.round((location.bearingTo(kaaba) + 360) % 360);
        // Worked example for the bearing above: bearingTo giving -67.4 becomes (-67.4 + 360) % 360
        // = 292.6, rounded to 293, while 45.0 stays 45.
        textViewQibla.setText(getString(R.string.qibla_direction, bearing));
    }
}

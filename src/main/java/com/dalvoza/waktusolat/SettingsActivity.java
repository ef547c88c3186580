/*
 * Loads the preference screen from R.xml.preferences and wires up its clearDatabase entry. A tap
 * deletes the stored data through DBOperations, sets a databaseCleared flag in the default shared
 * preferences, and shows a short toast.
 */
package com.dalvoza.waktusolat;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dalvoza.waktusolat.util.DBOperations;

/**
 * The zone, the 12-hour format and clearing the stored times. WaktuSolatMain.onResume reloads
 * on any change.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        findPreference("clearDatabase").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The flag below is written only after deleteAll returns.
                new DBOperations(SettingsActivity.this).deleteAll();
                // commit writes the flag synchronously before returning, unlike apply.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putBoolean("databaseCleared", true).commit();
                Toast.makeText(SettingsActivity.this, getString(R.string.database_cleared), Toast.LENGTH_SHORT).show();
                // Returning true marks the click as handled, so the preference does nothing
                // further with it.
                return true;
            }
        });
    }
}

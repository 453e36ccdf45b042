/*
 * Shows the preference screen from R.xml.preferences. PreferenceActivity saves each change to the
 * default shared preferences by itself, so no code here writes them.
 */
package studio.drateza.peter.callblocker_blacklist.mvp.view;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import studio.drateza.peter.callblocker_blacklist.R;

/**
 * The blocking rules that BlockCallReceiver reads from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}

package com.cyvitix.datausage;

import android.os.Bundle;

/**
 * Settings screen: one switch, notificationswitch, that shows speeds in bits. DataUsageFragment
 * and Netspeed read it from the default preferences.
 */
public class Sett_ings extends DelegatePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}

/*
 * Each test builds one screen with Robolectric and checks what it does. Feedback wraps the typed
 * text in an email send intent under a chooser. The settings switch writes a preference, which the
 * dashboard then uses to show speeds in bits. Help shows its text, and Up leads to the main
 * activity. Only the settings test touches MainActivity's static section, setting it before it
 * builds the dashboard.
 */
package com.cyvitix.datausage;

import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, settings and help. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void feedbackSendsTheTypedTextWithTheDevice() {
        Suggestion activity = Robolectric.buildActivity(Suggestion.class).setup().get();
        ((EditText) activity.findViewById(R.id.inputDesc)).setText("Add a widget");
        activity.findViewById(R.id.btnsuggest).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The subject adds the device's manufacturer and model, read here from Build so the test
        // matches whatever Robolectric reports.
        assertEquals("Data Usage : " + Build.MANUFACTURER + " " + Build.MODEL,
                email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Add a widget", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackWithoutAnAppToSendItSaysSo() {
        Suggestion activity = Robolectric.buildActivity(Suggestion.class).setup().get();
        // With activity checking on and no email app registered, the send fails, and the screen
        // reports this with a toast.
        shadowOf(Device.app()).checkActivities(true);
        activity.findViewById(R.id.btnsuggest).performClick();
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchShowsSpeedsInBits() {
        Sett_ings settings = Robolectric.buildActivity(Sett_ings.class).setup().get();
        ListView list = settings.getListView();
        // The first row of the preference list is the bits switch, unchecked by default.
        SwitchPreference bits = (SwitchPreference) list.getAdapter().getItem(0);
        assertFalse(bits.isChecked());
        // Clicking the row toggles the switch, and the switch writes notificationswitch.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("notificationswitch", false));

        MainActivity.currentSection = 0;
        Device.wifi();
        // A dashboard built afterwards must show its download speed in bps.
        MainActivity dashboard = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView down = dashboard.findViewById(R.id.dnspeed);
        Device.until(() -> down.getText().toString().equals("0 bps"));
    }

    @Test
    public void helpOpens() {
        Help_Activity help = Robolectric.buildActivity(Help_Activity.class).setup().get();
        ViewGroup content = help.findViewById(android.R.id.content);
        // The help text is the first child of the layout's root view.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Dashboard:"));
        // Up leads back to the dashboard.
        assertTrue((help.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The parent intent names MainActivity, so Up returns there.
        assertEquals(MainActivity.class.getName(), help.getSupportParentActivityIntent().getComponent().getClassName());
    }
}

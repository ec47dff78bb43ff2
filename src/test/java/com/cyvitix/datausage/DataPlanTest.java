/*
 * Opens MainActivity on the data plan section with plan keys written straight into
 * dataplanpreference. It checks which of the four cards show, the text that the plan cards format,
 * the edit and delete buttons, and what the screen clears on start. The visibility checks show
 * that cardview and cardview2 are the mobile and Wi-Fi setup cards, and that cardview3 and
 * cardview4 are the matching plan cards.
 */
package com.cyvitix.datausage;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataPlanTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // currentSection is static, so it is set before each build; 1 opens the plan screen.
        MainActivity.currentSection = 1;
        Device.wifi();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Calendar date(int year, int month, int day) {
        // getInstance carries the current time of day, which does not matter because planDates
        // stores only the year, month and day.
        Calendar date = Calendar.getInstance();
        date.set(year, month, day);
        return date;
    }

    @Test
    public void showsPlanCardsAndDeletesAfterAsking() {
        Device.planDates("m", date(2026, Calendar.JUNE, 1), date(2026, Calendar.JUNE, 30));
        // With Mobiledatalimitinmb false, the limit of 2 reads as 2 GB; the adjustment of 100
        // shows as MB.
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("mobilelimitedplan", true)
                .putInt("mobilelimit", 2).putBoolean("Mobiledatalimitinmb", false)
                .putInt("mobileadjust", 100).putInt("mstarthour", 9).putInt("mstartmin", 5).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.cardview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview3).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardview4).getVisibility());
        // From 9:05 on the 1st to midnight on the 30th: 28 whole days.
        assertEquals(":  28 days ", text(R.id.mobilevalidity2));
        assertEquals(":  1 June 2026", text(R.id.mobileplanstarts2));
        assertEquals(":  30 June 2026", text(R.id.mobileplanends2));
        assertEquals(":  2 GB", text(R.id.mobileplandetials2));
        assertEquals(":  100 MB", text(R.id.mobileadjust2));

        activity.findViewById(R.id.medit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // Edit reopens PlansetupActivity for the network named in the extra.
        assertEquals(PlansetupActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Mobile", edit.getStringExtra("network"));

        activity.findViewById(R.id.mdelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete runs after the dialog's positive button, so the test waits for the key to go.
        // The limit and start keys go with it, and the mobile setup card returns.
        Device.until(() -> !Device.plans().contains("mobileplanset"));
        assertFalse(Device.plans().contains("mobilelimit"));
        assertFalse(Device.plans().contains("mstartmonth"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cardview3).getVisibility());
    }

    @Test
    public void unlimitedPlanHidesAdjustAndNoKeepsThePlan() {
        Device.planDates("w", date(2026, Calendar.JULY, 1), date(2026, Calendar.JULY, 11));
        Device.plans().edit().putBoolean("wifiplanset", true).putBoolean("wifilimitedplan", false).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // wifilimitedplan false shows Unlimited and hides both adjustment rows; with no start time
        // stored, 1 to 11 July is exactly 10 days.
        assertEquals(":  Unlimited", text(R.id.wifiplandetials2));
        assertEquals(":  10 days ", text(R.id.wifivalidity2));
        assertEquals(View.GONE, activity.findViewById(R.id.wifiadjust2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.wifiadjust).getVisibility());

        activity.findViewById(R.id.wdelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog, and the plan stays stored.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Device.until(() -> !dialog.isShowing());
        assertTrue(Device.plans().getBoolean("wifiplanset", false));
    }

    @Test
    public void setupCardOpensSetupAndUnfinishedSetupDropsItsTimes() {
        // Start fields with no mobileplanset flag are an unfinished setup, which opening the
        // screen removes.
        Device.plans().edit().putInt("mstartyear", 2026).putInt("mstarthour", 8).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertFalse(Device.plans().contains("mstartyear"));
        assertFalse(Device.plans().contains("mstarthour"));
        // The Wi-Fi setup card passes WiFi as the network.
        activity.findViewById(R.id.cardview2).performClick();
        Intent setup = shadowOf(activity).getNextStartedActivity();
        assertEquals("WiFi", setup.getStringExtra("network"));
    }
}

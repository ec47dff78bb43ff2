/*
 * Builds the main activity with different counters in the "RateDilog" preferences, then checks
 * when the rating prompt appears and where each button leads. Yes opts out and offers a rating
 * dialog that opens the store page. No opts out and offers feedback. Cancelling clears the launch
 * count and the install date. click presses a button, waits for the dialog to close and returns
 * whichever dialog was shown after it.
 */
package com.cyvitix.datausage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        MainActivity.currentSection = 0;
        // A connection is set because the prompt is not shown while offline, as the last test
        // checks.
        Device.wifi();
    }

    private static SharedPreferences rating() {
        return Device.app().getSharedPreferences("RateDilog", 0);
    }

    private AlertDialog launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static AlertDialog click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Device.until(() -> !dialog.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void eighthLaunchAsksThenRatesInTheStoreAndOptsOut() {
        // Seven stored launches make this build the eighth, which brings up the prompt.
        rating().edit().putInt("rta_launch_times", 7).commit();
        AlertDialog ask = launch();
        assertEquals("Do you like this app ?", shadowOf(ask).getMessage());

        AlertDialog rate = click(ask, DialogInterface.BUTTON_POSITIVE);
        // Answering yes opts out before the rating dialog appears, so the prompt does not come
        // back.
        assertTrue(rating().getBoolean("rta_opt_out", false));
        assertEquals("Rating", shadowOf(rate).getTitle());
        click(rate, DialogInterface.BUTTON_POSITIVE);
        // With activity checking off, the market link is started as it is.
        assertEquals(Uri.parse("market://details?id=com.cyvitix.datausage"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutAStoreAppRatingOpensTheWebPage() {
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.cyvitix.datausage"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link is given an activity to resolve to; the market link has none.
        shadowOf(Device.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        rating().edit().putInt("rta_launch_times", 7).commit();
        AlertDialog rate = click(launch(), DialogInterface.BUTTON_POSITIVE);
        // From here on, starting an intent that no activity resolves fails. The market link
        // therefore fails, and the web page is opened instead.
        shadowOf(Device.app()).checkActivities(true);
        click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void noOptsOutAndOffersFeedback() {
        // Nine stored launches bring up the prompt as well.
        rating().edit().putInt("rta_launch_times", 9).commit();
        AlertDialog feedback = click(launch(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rating().getBoolean("rta_opt_out", false));
        assertEquals("Feedback", shadowOf(feedback).getTitle());
        click(feedback, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Suggestion.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelRestartsTheCount() {
        rating().edit().putInt("rta_launch_times", 7).commit();
        AlertDialog ask = launch();
        ask.cancel();
        Device.until(() -> !rating().contains("rta_launch_times"));
        // Cancelling removes both counters but leaves opt_out unset, so the wait starts over.
        assertFalse(rating().contains("rta_install_date"));
        assertFalse(rating().getBoolean("rta_opt_out", false));
    }

    @Test
    public void threeDaysAfterInstallAskOnlineUnlessOptedOut() {
        // Four days is past the three days that must follow installation.
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        rating().edit().putLong("rta_install_date", fourDaysAgo).commit();
        Device.offline();
        assertNull(launch());
        Device.wifi();
        assertEquals("Do you like this app ?", shadowOf(launch()).getMessage());

        // Clears the last recorded dialog, so the null check below sees only this launch.
        ShadowAlertDialog.reset();
        // Twenty launches would otherwise prompt, but the opt-out wins.
        rating().edit().putBoolean("rta_opt_out", true).putInt("rta_launch_times", 20).commit();
        assertNull(launch());
    }
}

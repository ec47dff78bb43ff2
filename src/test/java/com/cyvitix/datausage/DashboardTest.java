/*
 * Runs MainActivity's dashboard under Robolectric and checks what it shows: usage and plan
 * figures, the connection and speed readout, the pending usage job, the speed switch and the
 * served native ad. Each test writes preferences and network state through Device before building
 * the activity, then uses Device.until to run the main looper until the figures that the app's
 * threads fill in have appeared.
 */
package com.cyvitix.datausage;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        // currentSection is static and outlives each activity, so it is reset before every test; 0
        // opens the screen titled Dashboard.
        MainActivity.currentSection = 0;
        Device.wifi();
    }

    /**
     * Returns a String so that assertEquals can compare it with a literal; the TextView's
     * CharSequence would not equal one.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsUsagePlanAndSpeed() {
        Calendar today = Calendar.getInstance();
        // Hour 0 of today falls in both today's and this month's totals. The counters are in KB,
        // so 1024 reads as 1 MB, and 3072 less the mobile 1024 leaves 2 MB on Wi-Fi.
        String hour = Device.hour(today, 0);
        // 1 MB mobile and 3 MB in all, so 2 MB on Wi-Fi alone.
        Device.data().edit().putLong(hour + "mdown", 1024).putLong(hour + "wdown", 3072)
                .putLong("mplan_use", 1000).commit();
        // No Mobiledatalimitinmb key is written, and the asserted 97.66 % is 1000 KB over 1024 KB,
        // so this limit of 1 is read as 1 MB.
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("mobilelimitedplan", true)
                .putInt("mobilelimit", 1).commit();
        // The plan runs from today to five days on, which the validity line reports as 5 days
        // remaining.
        Device.planDates("m", today, Device.daysFromToday(5));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setup returns before these figures are filled in, so the test waits for the plan line
        // and the Wi-Fi month total before asserting.
        Device.until(() -> text(activity, R.id.mplanvalidity).length() > 0
                && text(activity, R.id.wusage_month).equals("2 MB"));

        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
        assertEquals("1 MB", text(activity, R.id.mtodayusages));
        assertEquals("2 MB", text(activity, R.id.wtodayusages));
        assertEquals("1 MB", text(activity, R.id.musage_month));
        assertEquals("Used : 1000 KB  ( 97.66 % )", text(activity, R.id.mplandatausages));
        assertEquals("Validity : 5 days remaining", text(activity, R.id.mplanvalidity));
        View bar = activity.findViewById(R.id.mplanpercentbar1);
        assertEquals(Color.RED, ((ColorDrawable) bar.getBackground()).getColor());
        // The Wi-Fi plan card stays hidden with no wifiplanset key, and the add-plan card stays
        // hidden because a plan is set.
        assertEquals(View.GONE, activity.findViewById(R.id.wcardview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addplandashcardview).getVisibility());
        assertEquals("Connected", text(activity, R.id.nconnection));
        assertEquals("WIFI", text(activity, R.id.network));
        // The speed is in bytes per second, the formatBytesPerSecond form, while the bits setting
        // is unset.
        assertEquals("0 B/s", text(activity, R.id.dnspeed));
        // 156 is the periodic job whose runs start a usage reading; opening the dashboard has
        // already scheduled it.
        assertNotNull(activity.getSystemService(JobScheduler.class).getPendingJob(156));
    }

    @Test
    public void speedRefreshEndsWithTheDashboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The usage figures and the ad that follows them are in, and the speed has ticked.
        Device.until(() -> ((ViewGroup) activity.findViewById(R.id.native_ad_container)).getChildCount() > 0
                && text(activity, R.id.dnspeed).length() > 0);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_plans, 0);
        // After three seconds of idling, a refresh that kept reposting itself would leave a task
        // queued; ZERO means the queue is empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void addPlanCardShowsWithoutPlansAndOpensDataPlans() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View addPlan = activity.findViewById(R.id.addplandashcardview);
        // With no plan keys stored, the add-plan card shows. Clicking it swaps DataPlanFragment
        // into frame_container, and the looper has to run before the fragment can be found.
        assertEquals(View.VISIBLE, addPlan.getVisibility());
        addPlan.performClick();
        Device.until(() -> activity.getFragmentManager().findFragmentById(R.id.frame_container)
                instanceof DataPlanFragment);
    }

    @Test
    public void unlimitedPlanFillsTheBar() {
        // 2048 KB used reads as 2 MB; wifilimitedplan is never set, and the card reports the plan
        // as Unlimited.
        Device.data().edit().putLong("wplan_use", 2048).commit();
        Device.plans().edit().putBoolean("wifiplanset", true).commit();
        Device.planDates("w", Calendar.getInstance(), Device.daysFromToday(2));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.until(() -> text(activity, R.id.wplanvalidity).length() > 0);

        assertEquals("Used : 2 MB ( Unlimited )", text(activity, R.id.wplandatausages));
        View bar = activity.findViewById(R.id.wplanpercentbar1);
        assertEquals(activity.getResources().getColor(R.color.colorPrimary),
                ((ColorDrawable) bar.getBackground()).getColor());
        // The full weight of 100 is reached only as the looper runs on, so the test waits for it
        // instead of asserting it once.
        Device.until(() -> ((LinearLayout.LayoutParams) bar.getLayoutParams()).weight == 100f);
    }

    @Test
    public void speedSwitchStartsAndStopsTheNotification() {
        // Offline, so once the switch is on, the window shows No internet connection.
        Device.offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Switch speedSwitch = activity.findViewById(R.id.switch1);
        // Drops the services that the activity started on creation, so the next started service is
        // the one the click starts.
        shadowOf(activity.getApplication()).clearStartedServices();

        speedSwitch.performClick();
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(Netspeed.class.getName(), started.getComponent().getClassName());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("speedservice", false));
        Device.until(() -> findText(activity.getWindow().getDecorView(), "No internet connection"));

        // The second click turns the switch off: Netspeed is stopped and speedservice goes back to
        // false.
        speedSwitch.performClick();
        Intent stopped = shadowOf(activity.getApplication()).getNextStoppedService();
        assertEquals(Netspeed.class.getName(), stopped.getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("speedservice", true));
    }

    @Test
    public void servedAdFillsTheContainer() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        Device.until(() -> container.getChildCount() > 0);

        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("Test ad", text(activity, R.id.native_ad_title));
        assertEquals("Learn more", text(activity, R.id.native_ad_call_to_action));
        ViewGroup adChoices = activity.findViewById(R.id.ad_choices_container);
        View label = adChoices.getChildAt(0);
        assertTrue(label instanceof AdChoicesView);

        // The first touch opens the label out, the second opens its link.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // One ACTION_DOWN event serves both touches, since AdChoicesView acts only on that action.
        label.dispatchTouchEvent(touch);
        assertNull(shadowOf(activity).getNextStartedActivity());
        label.dispatchTouchEvent(touch);
        // The link opens as an ACTION_VIEW intent on the AdChoices URL that the served ad carries.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/adchoices", link.getDataString());
    }

    /**
     * A depth-first search of the view tree. contentEquals compares characters, so a styled
     * CharSequence still matches, and the search stops at the first hit.
     */
    static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (findText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}

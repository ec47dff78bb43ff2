/*
 * Tests that DatausageSchedulingService.onHandleIntent turns Robolectric's shadowed TrafficStats
 * counters into the usage totals kept in Device.data(), and into the limit and validity
 * notifications and flags kept in Device.plans(). Each reading is a fixed sequence: set the
 * counters with traffic(), call onHandleIntent, then check the stored values. The first reading
 * only records the counters as baselines, and later readings add the change since the last one.
 * The boot test instead sends the boot broadcast and waits for the baselines to reset.
 */
package com.cyvitix.datausage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UsageReadingTest {

    private DatausageSchedulingService service;

    @Before
    public void setUp() {
        // A fresh service for each test, so readings from one test do not feed the baselines of
        // another.
        service = Robolectric.buildIntentService(DatausageSchedulingService.class).create().get();
    }

    /** The counters since boot, in KB. */
    private static void traffic(int mobileRx, int mobileTx, int totalRx, int totalTx) {
        ShadowTrafficStats.setMobileRxBytes(mobileRx * 1024);
        ShadowTrafficStats.setMobileTxBytes(mobileTx * 1024);
        ShadowTrafficStats.setTotalRxBytes(totalRx * 1024);
        ShadowTrafficStats.setTotalTxBytes(totalTx * 1024);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(Device.app().getSystemService(NotificationManager.class));
    }

    /**
     * getNotification gives null when no notification has that id, so title and text throw unless
     * one was posted; use assertNull to check for absence.
     */
    private static String title(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private static String text(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void periodicJobReadsTrafficIntoHourDayAndPlan() {
        TestJobService job = Robolectric.buildService(TestJobService.class).create().get();
        // The job answers false and only starts the reading service; the intent it started is
        // reused for both readings below.
        assertFalse(job.onStartJob(null));
        Intent reading = shadowOf(Device.app()).getNextStartedService();
        assertEquals(DatausageSchedulingService.class.getName(), reading.getComponent().getClassName());
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("wifiplanset", true).commit();
        Device.planDates("m", Calendar.getInstance(), Device.daysFromToday(20));
        Device.planDates("w", Calendar.getInstance(), Device.daysFromToday(20));

        traffic(1000, 100, 3000, 300);
        service.onHandleIntent(reading);
        assertEquals(1000, Device.data().getLong("RMdown", 0));
        assertEquals(300, Device.data().getLong("RWup", 0));
        traffic(1250, 150, 3500, 400);
        service.onHandleIntent(reading);

        Calendar now = Calendar.getInstance();
        String hour = Device.hour(now, now.get(Calendar.HOUR_OF_DAY));
        // Deltas from the two readings: mobile 1250 − 1000 = 250 down and 150 − 100 = 50 up; the w
        // keys take the full totals, 3500 − 3000 = 500 and 400 − 300 = 100.
        assertEquals(250, Device.data().getLong(hour + "mdown", 0));
        assertEquals(50, Device.data().getLong(hour + "mup", 0));
        assertEquals(500, Device.data().getLong(hour + "wdown", 0));
        assertEquals(100, Device.data().getLong(Device.day(now) + "wup", 0));
        assertEquals(1250, Device.data().getLong("RMdown", 0));
        // 250 + 50 KB of mobile use in the plan.
        assertEquals(300, Device.data().getLong("mplan_use", 0));
        // All traffic less the mobile part: 600 - 300 KB.
        assertEquals(300, Device.data().getLong("wplan_use", 0));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void limitWarningRisesByFivePercentEachTime() {
        Device.planDates("m", Calendar.getInstance(), Device.daysFromToday(20));
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("mobilelimitedplan", true)
                .putInt("mobilelimit", 1).commit();
        Device.data().edit().putLong("mplan_use", 700).commit();
        traffic(1000, 100, 3000, 300);
        // This first reading only sets the baselines, so mplan_use stays at 700 and nothing is
        // posted.
        service.onHandleIntent(new Intent());
        assertNull(notifications().getNotification(6259));

        traffic(1100, 100, 3100, 300);
        service.onHandleIntent(new Intent());
        // 700 + 100 = 800 KB against a limit of 1, with 800 / 1024 = 78.125 % shown as 78.12.
        assertEquals("78.12 % data limit reached", title(6259));
        assertEquals("800 KB used of Mobile plan", text(6259));
        assertEquals(80f, Device.plans().getFloat("mpercentlimit", 0), 0f);

        Device.app().getSystemService(NotificationManager.class).cancelAll();
        // With no new traffic and the saved 80 % mark, the cancelled warning is not posted again.
        service.onHandleIntent(new Intent());
        assertNull(notifications().getNotification(6259));
    }

    @Test
    public void validityRemindersComeOnceEach() {
        Device.planDates("m", Device.daysFromToday(-10), Device.daysFromToday(3));
        Device.planDates("w", Device.daysFromToday(-10), Calendar.getInstance());
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("wifiplanset", true).commit();

        // The mobile plan ends in 3 days and the wifi plan ends today, so each gets its own
        // notification id and its own flag.
        service.onHandleIntent(new Intent());
        assertEquals("3 days  remaining", text(6548));
        assertEquals("Plan will expire today", text(1654));
        assertTrue(Device.plans().getBoolean("threedays_remain", false));
        assertTrue(Device.plans().getBoolean("wzerodays_remain", false));

        Device.app().getSystemService(NotificationManager.class).cancelAll();
        // The flags keep the same reminders from being posted a second time.
        service.onHandleIntent(new Intent());
        assertTrue(notifications().getAllNotifications().isEmpty());

        // Moving the end to one day away is a new case, so its reminder is posted even though the
        // 3-day flag is set.
        Device.planDates("m", Device.daysFromToday(-10), Device.daysFromToday(1));
        service.onHandleIntent(new Intent());
        assertEquals("1 days  remaining", text(6548));
    }

    @Test
    public void bootZeroesBaselinesAndSchedulesTheJobAgain() {
        Device.data().edit().putLong("RMdown", 500).putLong("RMup", 50).putLong("RWdown", 900)
                .putLong("RWup", 90).commit();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver may finish after sendBroadcast returns, so this waits for the reset before
        // checking.
        Device.until(() -> Device.data().getLong("RMdown", -1) == 0);

        assertEquals(0, Device.data().getLong("RWup", -1));
        // The job is scheduled again under id 156, as periodic and persisted.
        JobInfo job = Device.app().getSystemService(JobScheduler.class).getPendingJob(156);
        assertEquals(TestJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        assertTrue(job.isPersisted());
    }
}

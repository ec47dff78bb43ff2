/*
 * Runs the Netspeed service under Robolectric and reads back the notifications it posts. The
 * standard notification, id 15275, shows the speed, the network type and today's Wi-Fi-only total.
 * A custom-layout notification, id 132594, is posted instead when standardNotification is off. The
 * first test follows the notification through a connection loss, a return on mobile and the
 * service's destruction; the second turns on the bits preference.
 */
package com.cyvitix.datausage;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.RemoteViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetspeedTest {

    private ServiceController<Netspeed> controller;

    @After
    public void tearDown() {
        // Netspeed.isRunning is static, so a service left running would carry over into the next
        // test. The first test destroys its own service, hence the check.
        if (Netspeed.isRunning) {
            controller.destroy();
        }
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(Device.app().getSystemService(NotificationManager.class));
    }

    @Test
    public void postsSpeedEachSecondAndCancelsWhenOfflineOrStopped() {
        Device.wifi();
        String today = Device.day(Calendar.getInstance());
        // Today's daily totals in KB: 3 MB in all, of which 1 MB mobile.
        Device.data().edit().putLong(today + "wdown", 3072).putLong(today + "mdown", 1024).commit();

        controller = Robolectric.buildService(Netspeed.class).create();
        assertTrue(Netspeed.isRunning);
        // The notification is posted after create returns, so the test waits for it instead of
        // reading it at once.
        Device.until(() -> notifications().getNotification(15275) != null);
        Notification shown = notifications().getNotification(15275);
        assertEquals("Speed : 0 B/s", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Network : WiFi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 3072 KB in all minus 1024 KB on mobile leaves 2048 KB, shown as 2 MB: the Wi-Fi-only
        // share of today.
        assertEquals("Today : 2 MB", shown.extras.getCharSequence(Notification.EXTRA_SUB_TEXT).toString());
        // Of the two flags, only FLAG_AUTO_CANCEL is set: a tap dismisses the notification and it
        // is not pinned as ongoing.
        assertEquals(Notification.FLAG_AUTO_CANCEL, tapFlags(shown));

        Device.offline();
        // Going offline must remove the notification, and switching to mobile must post it again.
        Device.until(() -> notifications().getNotification(15275) == null);

        Device.mobile();
        Device.until(() -> notifications().getNotification(15275) != null);
        controller.destroy();
        assertFalse(Netspeed.isRunning);
        // Destroying the service both clears isRunning and cancels the notification.
        assertNull(notifications().getNotification(15275));
    }

    @Test
    public void bitSettingAndCustomLayoutShowDownloadAndUpload() {
        Device.mobile();
        // With this preference on, speeds are shown in bits per second, hence the bps units below.
        android.preference.PreferenceManager.getDefaultSharedPreferences(Device.app()).edit()
                .putBoolean("notificationswitch", true).commit();

        controller = Robolectric.buildService(Netspeed.class).create();
        // The layout that the service shows below API 23.
        controller.get().standardNotification = false;
        Device.until(() -> notifications().getNotification(132594) != null);

        assertEquals(Notification.FLAG_AUTO_CANCEL, tapFlags(notifications().getNotification(132594)));
        RemoteViews content = notifications().getNotification(132594).contentView;
        // The RemoteViews are inflated into a real view so that each TextView's text can be read.
        android.view.View view = content.apply(Device.app(), null);
        assertEquals("Download : 0 bps", text(view, R.id.textView1));
        assertEquals("Upload : 0 bps", text(view, R.id.textView2));
        assertEquals("LTE", text(view, R.id.textView3));
        // The custom notification takes the place of the standard one; it is not posted beside it.
        assertNull(notifications().getNotification(15275));
    }

    /** Whether a tap dismisses the notification and whether it is pinned as ongoing. */
    private static int tapFlags(Notification notification) {
        // The mask keeps just these two bits, so the result is 0, either flag, or both.
        return notification.flags & (Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT);
    }

    private static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }
}

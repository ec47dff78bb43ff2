package com.cyvitix.datausage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the device's network, the stored preferences, and waiting for the app's threads. */
final class Device {

    private Device() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The active network as Android reports it, names included. */
    static void network(int type, String typeName, String subtypeName) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", typeName);
        ReflectionHelpers.setField(info, "mSubtypeName", subtypeName);
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", "");
    }

    static void mobile() {
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE");
    }

    static void offline() {
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Hourly counters and plan usage. */
    static SharedPreferences data() {
        return app().getSharedPreferences("preference_data", Context.MODE_PRIVATE);
    }

    static SharedPreferences plans() {
        return app().getSharedPreferences("dataplanpreference", Context.MODE_PRIVATE);
    }

    /** The stored key of a day: year/month/day, the month 0-based. */
    static String day(Calendar day) {
        return day.get(Calendar.YEAR) + "/" + day.get(Calendar.MONTH) + "/" + day.get(Calendar.DAY_OF_MONTH);
    }

    /** The stored key of an hour of a day. */
    static String hour(Calendar day, int hour) {
        return day(day) + "/" + hour;
    }

    static Calendar daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        return day;
    }

    /** Stores a plan's start and end dates (times 0:00) under the m or w keys. */
    static void planDates(String prefix, Calendar start, Calendar end) {
        plans().edit()
                .putInt(prefix + "startyear", start.get(Calendar.YEAR))
                .putInt(prefix + "startmonth", start.get(Calendar.MONTH))
                .putInt(prefix + "startday", start.get(Calendar.DAY_OF_MONTH))
                .putInt(prefix + "endyear", end.get(Calendar.YEAR))
                .putInt(prefix + "endmonth", end.get(Calendar.MONTH))
                .putInt(prefix + "endday", end.get(Calendar.DAY_OF_MONTH))
                .commit();
    }

    /** Runs the main looper, a tenth of a second at a time, until the condition holds. */
    static void until(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met");
    }
}

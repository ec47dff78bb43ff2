/*
 * Opens the plan usage screen twice: once from the dashboard's mobile plan card, and once directly
 * for a Wi-Fi plan. It checks the header, the limit, the start date, the used amount and the
 * per-day bar chart. Plan dates and flags are seeded in the plans preferences, and usage in the
 * data preferences, both as plan totals and as per-hour counters. The chart's data and marker are
 * private fields of the charting library's BarChart, so they are read by reflection.
 */
package com.cyvitix.datausage;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlanusageTest {

    /**
     * Expected month names for the start date line, indexed by Calendar.MONTH from 0 to 11.
     */
    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"};

    private PlanusageActivity activity;

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private BarChart chart() {
        return activity.findViewById(R.id.planchart);
    }

    @Test
    public void dashboardPlanCardOpensThePlanPeriodChart() {
        MainActivity.currentSection = 0;
        Device.wifi();
        Calendar start = Device.daysFromToday(-2);
        Device.planDates("m", start, Device.daysFromToday(2));
        Device.plans().edit().putBoolean("mobileplanset", true).putBoolean("mobilelimitedplan", true)
                .putInt("mobilelimit", 500).putInt("mobileadjust", 10).commit();
        // 2 MB on the start day, 1 MB of it before the plan started.
        Device.data().edit().putLong("mplan_use", 2048).putLong("mstartday_use", 1024)
                .putLong(Device.hour(start, 1) + "mdown", 2048).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mplandashboardlinearlayout).performClick();
        // The intent from the card click is reused to build the activity, so any extras set by the
        // dashboard reach it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(PlanusageActivity.class, intent).setup().get();

        assertEquals("Mobile Plan", text(R.id.planhed));
        assertEquals(":  500 MB", text(R.id.plandetials2));
        assertEquals(":  " + start.get(Calendar.DAY_OF_MONTH) + " " + MONTHS[start.get(Calendar.MONTH)] + " "
                + start.get(Calendar.YEAR), text(R.id.planstarts2));
        // 2048 KB of mplan_use is 2 MB, followed by the 10 MB adjustment.
        assertEquals("Used 2 MB ( 10 MB Adjusted )", text(R.id.textView13));
        // Two days before today through two days after is 5 days, one x value each.
        assertEquals(5, ((BarData) ReflectionHelpers.getField(chart(), "data")).getXValCount());

        // x = width * 0.5 / 5 is the middle of the first of five bars, the plan's start day.
        chart().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, chart().getWidth() * 0.5f / 5, 10, 0));
        ChartMarkerView marker = ReflectionHelpers.getField(chart(), "marker");
        // The start day's 2048 KB, less the 1024 KB used before the plan began, leaves 1 MB.
        assertEquals("1 MB", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void unlimitedWifiPlanCountsWifiAloneHours() {
        Calendar today = Calendar.getInstance();
        Device.planDates("w", today, Device.daysFromToday(1));
        Device.plans().edit().putBoolean("wifiplanset", true).commit();
        // Hour 0: 3 MB Wi-Fi alone; hour 1: more mobile than in all, which counts nothing.
        Device.data().edit().putLong("wplan_use", 3072).putLong(Device.hour(today, 0) + "wdown", 3072)
                .putLong(Device.hour(today, 1) + "mdown", 500).commit();
        Intent intent = new Intent(Device.app(), PlanusageActivity.class).putExtra("plan", "WiFi");
        activity = Robolectric.buildActivity(PlanusageActivity.class, intent).setup().get();

        assertEquals("WiFi Plan", text(R.id.planhed));
        assertEquals(":  Unlimited", text(R.id.plandetials2));
        assertEquals("Used 3 MB", text(R.id.textView13));
        // The result is in bytes: 3072 KB times 1024. Hour 1 adds nothing, because its mobile
        // count exceeds the overall one.
        assertEquals(3 * 1024 * 1024, activity.getWifiOnlyDownload(today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH), today.get(Calendar.YEAR)));
    }
}

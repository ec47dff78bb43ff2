/*
 * Opens the main activity on the usage section, with mobile as the current network and three hours
 * of today's counters seeded. It then checks the chart label, the bar count, the tapped bar's
 * marker, and stepping by day or month. spinner3 switches from hourly bars for one day to daily
 * bars for a month, and spinner4 switches from mobile to Wi-Fi alone. button1 and button2 step
 * back and forward. The seeded numbers make each label total checkable by hand.
 */
package com.cyvitix.datausage;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UsageChartsTest {

    private MainActivity activity;
    private String[] months;

    @Before
    public void setUp() {
        // The activity opens on this section, so every test starts from the usage charts.
        MainActivity.currentSection = 2;
        Device.mobile();
        Calendar today = Calendar.getInstance();
        // Hour 3 of today: 2 MB down and 1 MB up on mobile, and 1 MB more each way in all. Hour 4:
        // 10 KB on Wi-Fi alone. Hour 5: 120 KB on mobile, but less up in all than on mobile.
        Device.data().edit().putLong(Device.hour(today, 3) + "mdown", 2048).putLong(Device.hour(today, 3) + "mup", 1024)
                .putLong(Device.hour(today, 3) + "wdown", 3072).putLong(Device.hour(today, 3) + "wup", 2048)
                .putLong(Device.hour(today, 4) + "wdown", 10)
                .putLong(Device.hour(today, 5) + "mdown", 100).putLong(Device.hour(today, 5) + "mup", 20)
                .putLong(Device.hour(today, 5) + "wdown", 200).putLong(Device.hour(today, 5) + "wup", 10).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        months = activity.getResources().getStringArray(R.array.months);
        // Gives work queued during setup a turn before the tests read the label.
        Device.until(() -> true);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
    }

    private static String day(Calendar day, String[] months) {
        return day.get(Calendar.DAY_OF_MONTH) + " " + months[day.get(Calendar.MONTH)];
    }

    private BarChart chart() {
        return activity.findViewById(R.id.chart1);
    }

    private void tap(float x) {
        chart().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, chart().getHeight() / 2f, 0));
    }

    @Test
    public void hourlyBarsStepByDayAndShowTheTappedValue() {
        Calendar today = Calendar.getInstance();
        // Mobile today is 2048 + 1024 KB in hour 3 plus 100 + 20 KB in hour 5: 3192 KB, shown as
        // 3.12 MB.
        assertEquals(day(today, months) + "  (3.12 MB)", label());
        assertEquals(24, ((BarData) ReflectionHelpers.getField(chart(), "data")).getXValCount());

        // x = width * 3.5 / 24 is the middle of the bar for hour 3.
        tap(chart().getWidth() * 3.5f / 24);
        ChartMarkerView marker = ReflectionHelpers.getField(chart(), "marker");
        // The bar holds hour 3's 3072 KB of mobile traffic, shown as 3 MB.
        assertEquals("3 MB", ((TextView) marker.findViewById(R.id.tvContent)).getText().toString());

        activity.findViewById(R.id.button1).performClick();
        // No usage was seeded for yesterday, so its label reads 0 byte.
        assertEquals(day(Device.daysFromToday(-1), months) + "  (0 byte)", label());
        activity.findViewById(R.id.button2).performClick();
        assertEquals(day(today, months) + "  (3.12 MB)", label());
        // A second forward step leaves the label on today, since there is no later day to show.
        activity.findViewById(R.id.button2).performClick();
        assertEquals(day(today, months) + "  (3.12 MB)", label());
    }

    @Test
    public void dailyAndWifiViewsSumTheMonth() {
        Calendar today = Calendar.getInstance();
        ((Spinner) activity.findViewById(R.id.spinner3)).setSelection(1);
        Device.until(() -> label().startsWith(months[today.get(Calendar.MONTH)]));
        assertEquals(months[today.get(Calendar.MONTH)] + "  (3.12 MB)", label());
        // The daily chart is expected to have 31 bars, whatever the current month's length.
        assertEquals(31, ((BarData) ReflectionHelpers.getField(chart(), "data")).getXValCount());

        // Wi-Fi alone: 2 MB in hour 3 and 10 KB in hour 4; hour 5 counts nothing.
        ((Spinner) activity.findViewById(R.id.spinner4)).setSelection(1);
        // Hour 3 gives 1024 KB down and 1024 KB up, and hour 4 adds 10 KB: 2058 KB, which is 2.01
        // MB. Hour 5's 100 KB of Wi-Fi-only download is left out together with its negative
        // upload.
        Device.until(() -> label().endsWith("(2.01 MB)"));
        activity.findViewById(R.id.button1).performClick();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // In the monthly view, stepping back moves to last month, which has no usage.
        assertEquals(months[lastMonth.get(Calendar.MONTH)] + "  (0 byte)", label());
    }
}

/*
 * Calls the formatting and date helpers directly, with no activity built, so each assertion pins
 * one rounding, unit or fallback choice. The time-zone test swaps the JVM default and restores it
 * in finally.
 */
package com.cyvitix.datausage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Byte and speed formatting at unit edges, and day counts between date strings. */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    private static final long KB = 1024;
    private static final long MB = KB * KB;
    private static final long GB = MB * KB;

    @Test
    public void usageFiguresStepBy1024() {
        assertEquals("1023 Byte", DataUsageFragment.formatBytes(1023));
        assertEquals("1 KB", DataUsageFragment.formatBytes(KB));
        // MB - 1 is 1023.999 KB. The unit is chosen before rounding, so it reads 1024 KB, not 1
        // MB.
        assertEquals("1024 KB", DataUsageFragment.formatBytes(MB - 1));
        assertEquals("1 MB", DataUsageFragment.formatBytes(MB));
        assertEquals("2 GB", DataUsageFragment.formatBytes(2 * GB));
        assertEquals("1 TB", DataUsageFragment.formatBytes(GB * KB));
        // GB * GB is 2^60 bytes, shown as 1 Eb.
        assertEquals("1 Eb", DataUsageFragment.formatBytes(GB * GB));
        assertEquals("1023 byte", DataUsageFragment2.formatBytes(1023));
        assertEquals("1 MB", PlanusageActivity.formatBytes(MB));
        // The dashboard counts up from one unit of the figure's own size.
        assertEquals(0f, DataUsageFragment.unitFactor(1023), 0f);
        // 5000000 bytes is about 4.77 MB, so the factor is one MB; below 1 KB the factor is 0.
        assertEquals((float) MB, DataUsageFragment.unitFactor(5000000), 0f);
    }

    @Test
    public void speedsInBytesOrBitsPerSecond() {
        assertEquals("1023 B/s", DataUsageFragment.formatBytesPerSecond(1023));
        assertEquals("2 KB/s", DataUsageFragment.formatBytesPerSecond(2048));
        assertEquals("1 MB/s", DataUsageFragment.formatBytesPerSecond(MB));
        // Bytes are multiplied by 8. 127 gives 1016 bits; 128 gives 1024 bits, which is one Kbps;
        // 200000 gives 1600000 bits, and 1600000 / 1048576 rounds to 1.53 Mbps.
        assertEquals("1016 bps", DataUsageFragment.formatBitsPerSecond(127));
        assertEquals("1 Kbps", DataUsageFragment.formatBitsPerSecond(128));
        assertEquals("1.53 Mbps", DataUsageFragment.formatBitsPerSecond(200000));
    }

    @Test
    public void chartMarkerReadsMegabytes() {
        // The input is already in MB: 1536 MB divided by 1024 is 1.5 GB.
        assertEquals("1023 MB", ChartMarkerView.formatBytes(1023));
        assertEquals("1.5 GB", ChartMarkerView.formatBytes(1536));
        assertEquals("0", ChartMarkerView.formatBytes(MB));
    }

    @Test
    public void dayCountsTruncateAndFailQuietly() {
        // Dates are month/day/year. 1.5 days truncates to 1, and the reverse to -1, not -2.
        assertEquals("1 days ", DataPlanFragment.daysBetween("3/1/2026 0:0:00", "3/2/2026 12:0:00"));
        assertEquals("-1 days ", DataPlanFragment.daysBetween("3/2/2026 12:0:00", "3/1/2026 0:0:00"));
        // An unparseable date gives an empty string instead of an exception.
        assertEquals("", DataPlanFragment.daysBetween("March", "3/1/2026 0:0:00"));
        assertEquals("5 days ", DataUsageFragment.remainingDays("6/1/2026 00:00:00", "6/6/2026 00:00:00"));
        DatausageSchedulingService service = new DatausageSchedulingService();
        assertEquals(3, service.daysBetween("6/1/2026 00:00:00", "6/4/2026 00:00:00"));
        // An empty start makes daysBetween return 15 instead of failing.
        assertEquals(15, service.daysBetween("", "6/4/2026 00:00:00"));
        assertEquals("", service.formatDuration("", "6/4/2026 00:00:00"));
        EndDatePickerFragment end = new EndDatePickerFragment();
        // One day is 86400000 ms; a date without its time part yields 0.
        assertEquals(24 * 60 * 60 * 1000L, end.elapsedMillis("6/1/2026 0:0:00", "6/2/2026 0:0:00"));
        assertEquals(0, end.elapsedMillis("6/1/2026", "6/2/2026 0:0:00"));
    }

    @Test
    public void dayCountsKeepTheDayThatDaylightSavingShortens() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // 1 to 15 March spans only 335 hours in this zone, so plain millisecond division would
        // give 13. Each helper still counts 14, and counts 6 to 9 March, 71 hours, as 3.
        try {
            // Clocks go forward on 8 March 2026 there.
            assertEquals("14 days ", DataPlanFragment.daysBetween("3/1/2026 0:0:00", "3/15/2026 0:0:00"));
            assertEquals("14 days ", DataUsageFragment.remainingDays("3/1/2026 00:00:00", "3/15/2026 00:00:00"));
            DatausageSchedulingService service = new DatausageSchedulingService();
            assertEquals(3, service.daysBetween("3/6/2026 00:00:00", "3/9/2026 00:00:00"));
            assertEquals("3 days ", service.formatDuration("3/6/2026 00:00:00", "3/9/2026 00:00:00"));
        } finally {
            // Restores the zone so that later tests in the same JVM see the usual default.
            TimeZone.setDefault(zone);
        }
    }
}

/*
 * Shows one data plan, mobile or Wi-Fi, chosen by the "plan" extra: a stacked bar chart of
 * download and upload per day across the plan period, plus the plan's dates, limit and used
 * amount. onCreate finds the views, sets up the chart and then calls the matching setup*Chart
 * method followed by show*Plan. That order matters because the second call appends to the text the
 * first one wrote. Plan dates come from the dataplanpreference store. Per-hour traffic counters
 * come from the preference_data store under keys of the form year/month/day/hour plus a suffix,
 * and their values are multiplied by 1024 to get bytes.
 */
package com.cyvitix.datausage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlanusageActivity extends AppCompatActivity implements OnChartGestureListener,
        OnChartValueSelectedListener {
    /**
     * Indexed directly by the stored month values. These are 0-based like Calendar.MONTH, so 0
     * gives "Jan".
     */
    protected String[] mMonths = new String[]{
            "Jan", "Feb", "Mar",
            "Apr", "May", "Jun",
            "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"
    };
    /**
     * Filled in onCreate. The setup methods give it one stacked data set per plan.
     */
    private BarChart chart;
    /**
     * Written by the setup chart methods first and then extended by the show plan methods.
     */
    private TextView usedText;
    private TextView planhed;
    private TextView plandetails;
    private TextView planstarts;
    private TextView planends;

    /**
     * "#.##" keeps at most two decimals and drops trailing zeros, so 1.5 gives "1.5" and 2.0 gives
     * "2".
     */
    public static String formatNumber(double x) {
        return new DecimalFormat("#.##").format(x);
    }

    /**
     * Picks the largest binary unit that the size reaches and divides by it. For example, 1536
     * gives "1.5 KB" and 5242880 gives "5 MB". Sizes below 1024, including negative ones, are
     * shown as plain bytes.
     */
    public static String formatBytes(long size) {
        long MB = 1024 * 1024;
        long GB = MB * 1024;
        long TB = GB * 1024;
        long PB = TB * 1024;
        long EB = PB * 1024;

        if (size < 1024) {
            return formatNumber(size) + " Byte";
        } else if (size >= 1024 && size < MB) {
            return formatNumber((double) size / 1024) + " KB";
        } else if (size >= MB && size < GB) {
            return formatNumber((double) size / MB) + " MB";
        } else if (size >= GB && size < TB) {
            return formatNumber((double) size / GB) + " GB";
        } else if (size >= TB && size < PB) {
            return formatNumber((double) size / TB) + " TB";
        } else if (size >= PB && size < EB) {
            return formatNumber((double) size / PB) + " Pb";
        } else if (size >= EB) {
            return formatNumber((double) size / EB) + " Eb";
        }
        return "0";
    }

    /**
     * Returns every calendar day from fromD to toD, both ends included, as midnight Date values in
     * the default time zone. A start equal to the end gives one date, and a start after the end
     * gives an empty list. Both strings use the yyyy-MM-dd pattern, which also accepts
     * single-digit months and days such as those built by the setup methods.
     */
    private static List<Date> getDatesBetween(String fromD, String toD) {
        Date date1 = null;
        Date date2 = null;
        ArrayList<Date> dates = new ArrayList<Date>();

        DateFormat df1 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Log.d(fromD, toD);
        try {
            date1 = df1.parse(fromD);
            date2 = df1.parse(toD);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        Log.d("date1", date1.toString());
        Log.d("date1", date2.toString());

        // Steps one calendar day at a time until the cursor passes the end date, so the end date
        // itself is added.
        while (!cal1.after(cal2)) {
            dates.add(cal1.getTime());
            cal1.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Exactly two colours, applied in order to the two stack segments: Download first, then
     * Upload.
     */
    private int[] getChartColors() {
        int[] colors = new int[]{
                ColorTemplate.COLORFUL_COLORS[3],
                ColorTemplate.JOYFUL_COLORS[1],
        };
        return colors;
    }

    /**
     * Adds up the 24 hourly mobile download counters for one day and converts them to bytes. The
     * month is the 0-based Calendar month, as passed by setupMobileChart, because that is how the
     * keys are matched. Hours that have no stored value count as 0.
     */
    public long getMobileDownload(int day, int month, int yr) {
        long sum = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        for (int h = 0; h < 24; h++) {
            // For example, hour 13 uses the key yr + "/" + month + "/" + day + "/13" followed by
            // the suffix string for that counter.
            String hourKey = String.valueOf(yr) + "/" + String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(h);
            sum = sum + sp.getLong(hourKey + getString(R.string.mdown), 0) * 1024;
        }
        return sum;
    }

    /**
     * The chart gesture and value-selection callbacks here have empty bodies. They exist only to
     * satisfy the two listener interfaces.
     */
    @Override
    public void onChartLongPressed(MotionEvent motionEvent) {

    }

    @Override
    public void onChartScale(MotionEvent motionEvent, float valueX, float valueY) {

    }

    @Override
    public void onChartFling(MotionEvent firstEvent, MotionEvent secondEvent, float valueX, float valueY) {

    }

    @Override
    public void onValueSelected(Entry entry, int index, Highlight highlight) {

    }

    /**
     * Same as getMobileDownload but for the upload suffix. The result is in bytes, summed over
     * hours 0 to 23.
     */
    public long getMobileUpload(int day, int month, int yr) {
        long sum = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        for (int h = 0; h < 24; h++) {
            String hourKey = String.valueOf(yr) + "/" + String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(h);
            sum = sum + sp.getLong(hourKey + getString(R.string.mup), 0) * 1024;
        }
        return sum;
    }

    @Override
    public void onChartDoubleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onChartTranslate(MotionEvent motionEvent, float valueX, float valueY) {

    }

    /**
     * Wi-Fi download per hour is the wdown counter minus the mdown counter for the same hour key.
     * For example, 500 and 200 give 300, which is 307200 bytes. An hour where the difference is
     * negative is skipped rather than subtracted from the total.
     */
    public long getWifiOnlyDownload(int day, int month, int yr) {
        long sum = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        for (int h = 0; h < 24; h++) {
            String hourKey = String.valueOf(yr) + "/" + String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(h);
            long wifi = sp.getLong(hourKey + getString(R.string.wdown), 0) - sp.getLong(hourKey + getString(R.string.mdown), 0);
            if (wifi < 0)
                continue;
            sum = sum + wifi * 1024;
        }
        return sum;
    }

    @Override
    public void onChartSingleTapped(MotionEvent motionEvent) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * The upload counterpart of getWifiOnlyDownload, using wup minus mup for each hour and
     * skipping hours with a negative difference.
     */
    public long getWifiOnlyUpload(int day, int month, int yr) {
        long sum = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        for (int h = 0; h < 24; h++) {
            String hourKey = String.valueOf(yr) + "/" + String.valueOf(month) + "/" + String.valueOf(day) + "/" + String.valueOf(h);
            long wifi = sp.getLong(hourKey + getString(R.string.wup), 0) - sp.getLong(hourKey + getString(R.string.mup), 0);
            if (wifi < 0)
                continue;
            sum = sum + wifi * 1024;
        }
        return sum;
    }

    /**
     * Builds one stacked bar per day of the mobile plan period. Each day's bytes come from
     * getMobileDownload and getMobileUpload and are shown in MB. The "Used" text is set from the
     * stored plan-wide counter, not from the chart's daily values.
     */
    public void setupMobileChart() {
        long total_mobile = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        SharedPreferences sppref = getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        // One is added to the stored 0-based month so the string matches the 1-based MM field that
        // getDatesBetween parses.
        String fdate = String.valueOf(sppref.getInt(getString(R.string.mstartyear), 0)) + "-" + String.valueOf((sppref.getInt(getString(R.string.mstartmonth), 0) + 1)) + "-" + String.valueOf((sppref.getInt(getString(R.string.mstartday), 0)));
        String tdate = String.valueOf(sppref.getInt(getString(R.string.mendyear), 0)) + "-" + String.valueOf((sppref.getInt(getString(R.string.mendmonth), 0) + 1)) + "-" + String.valueOf((sppref.getInt(getString(R.string.mendday), 0)));

        // The stored start-day value is divided by 1024 to put it in the same MB unit as the chart
        // bars before it is subtracted.
        long start_usage = sp.getLong(getString(R.string.mstartday_use), 0) / 1024;
        long total_use = sp.getLong(getString(R.string.mplan_use), 0);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        BarDataSet dataSet = null;
        List<Date> dates = getDatesBetween(fdate, tdate);
        int length = dates.size();
        for (int i = 0; i < length; i++) {
            Date sdate = dates.get(i);
            if (sdate != null) {
                long usage = 0;
                Calendar c = Calendar.getInstance();
                c.setTime(sdate);
                int day = c.get(Calendar.DAY_OF_MONTH);
                // Calendar.MONTH is 0-based, which matches the month part of the hourly counter
                // keys.
                int month = c.get(Calendar.MONTH);
                int yr = c.get(Calendar.YEAR);
                long down = getMobileDownload(day, month, yr);
                long up = getMobileUpload(day, month, yr);
                // Divides bytes by 1048576 to get MB. For example, 3145728 bytes gives a 3.0 bar
                // segment.
                float downloadinmb = (float) down / (1024 * 1024);
                float uploadinmb = (float) up / (1024 * 1024);

                // Only the first day's download is reduced by the start-day usage, and only when
                // the result stays non-negative. A 300 MB first day with 120 MB already counted
                // gives 180. With 400 MB already counted, the 300 stays as it is.
                if (i == 0 && (downloadinmb - start_usage) >= 0) {
                    downloadinmb = downloadinmb - start_usage;
                }

                xVals.add(String.valueOf(day));
                // A float array makes a stacked bar with download at the bottom and upload on top.
                // The x index i matches the day-of-month label at the same position in xVals.
                yVals.add(new BarEntry(new float[]{downloadinmb, uploadinmb}, i));
                usage = down + up;
                total_mobile = total_mobile + usage;
            }
        }
        // The stored plan counter is multiplied by 1024 to give bytes for formatBytes.
        usedText.setText("Used " + formatBytes(total_use * 1024));

        dataSet = new BarDataSet(yVals, "Mobile Data usage per hour in MB");
        dataSet.setColors(getChartColors());
        // The stack labels follow the same order as the colours from getChartColors and the values
        // in each BarEntry.
        dataSet.setStackLabels(new String[]{"Download", "Upload"});

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        chart.setData(data);
        chart.invalidate(); // refresh
        // Animates the bars growing vertically over 1000 milliseconds.
        chart.animateY(1000);
    }

    /**
     * The Wi-Fi version of setupMobileChart. It reads the w-prefixed plan dates and start-day
     * counters, and each day's bars come from the Wi-Fi-only figures, meaning the Wi-Fi counters
     * with the mobile share removed.
     */
    public void setupWifiChart() {
        long total_wifi = 0;
        SharedPreferences sp = getSharedPreferences(getString(R.string.preference_data), Context.MODE_PRIVATE);
        SharedPreferences sppref = getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        // As in the mobile version, one is added to the stored 0-based month so the string matches
        // the MM pattern.
        String fdate = String.valueOf(sppref.getInt(getString(R.string.wstartyear), 0)) + "-" + String.valueOf((sppref.getInt(getString(R.string.wstartmonth), 0) + 1)) + "-" + String.valueOf((sppref.getInt(getString(R.string.wstartday), 0)));
        String tdate = String.valueOf(sppref.getInt(getString(R.string.wendyear), 0)) + "-" + String.valueOf((sppref.getInt(getString(R.string.wendmonth), 0) + 1)) + "-" + String.valueOf((sppref.getInt(getString(R.string.wendday), 0)));

        long start_usage = sp.getLong(getString(R.string.wstartday_use), 0) / 1024;
        long total_use = sp.getLong(getString(R.string.wplan_use), 0);

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
        BarDataSet dataSet = null;
        List<Date> dates = getDatesBetween(fdate, tdate);
        int length = dates.size();
        Log.d("length", String.valueOf(length));
        for (int i = 0; i < length; i++) {
            Date sdate = dates.get(i);
            if (sdate != null) {
                long usage = 0;
                Calendar c = Calendar.getInstance();
                c.setTime(sdate);
                int day = c.get(Calendar.DAY_OF_MONTH);
                int month = c.get(Calendar.MONTH);
                int yr = c.get(Calendar.YEAR);
                Log.d("date", String.valueOf(month));
                Log.d("day", String.valueOf(day));
                Log.d("year", String.valueOf(yr));
                long down = getWifiOnlyDownload(day, month, yr);
                long up = getWifiOnlyUpload(day, month, yr);
                float downloadinmb = (float) down / (1024 * 1024);
                float uploadinmb = (float) up / (1024 * 1024);

                // Same first-day adjustment as the mobile chart: the reduction is applied only if
                // it does not take the bar below zero.
                if (i == 0 && (downloadinmb - start_usage) >= 0) {
                    downloadinmb = downloadinmb - start_usage;
                }
                xVals.add(String.valueOf(day));
                yVals.add(new BarEntry(new float[]{downloadinmb, uploadinmb}, i));
                usage = down + up;
                total_wifi = total_wifi + usage;
            }
        }
        // This sets the base "Used" text. showWifiPlan then appends the adjustment to it.
        usedText.setText("Used " + formatBytes(total_use * 1024));

        dataSet = new BarDataSet(yVals, "WiFi Data usage per hour in MB");
        dataSet.setColors(getChartColors());
        dataSet.setStackLabels(new String[]{"Download", "Upload"});

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(dataSet);
        BarData data = new BarData(xVals, dataSets);
        chart.setData(data);
        chart.invalidate(); // refresh
        chart.animateY(1000);
    }

    /**
     * Fills the plan heading, start and end dates, and limit for the Wi-Fi plan. When the plan is
     * limited, it appends the adjustment amount to whatever usedText already holds.
     */
    public void showWifiPlan() {
        SharedPreferences sppref = getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        planhed.setText("WiFi Plan");
        String start_date = String.valueOf(sppref.getInt(getString(R.string.wstartmonth), 0)) + "/" + String.valueOf((sppref.getInt(getString(R.string.wstartday), 0))) + "/" + String.valueOf(sppref.getInt(getString(R.string.wstartyear), 0)) + " " + String.valueOf(sppref.getInt(getString(R.string.wstarthour), 0)) + ":" + String.valueOf(sppref.getInt(getString(R.string.wstartmin), 0)) + ":00";
        String end_date = String.valueOf(sppref.getInt(getString(R.string.wendmonth), 0)) + "/" + String.valueOf((sppref.getInt(getString(R.string.wendday), 0))) + "/" + String.valueOf(sppref.getInt(getString(R.string.wendyear), 0)) + " " + String.valueOf(sppref.getInt(getString(R.string.wendhour), 0)) + ":" + String.valueOf(sppref.getInt(getString(R.string.wendmin), 0)) + ":00";
        String stday = "" + String.valueOf(sppref.getInt(getString(R.string.wstartday), 0));
        // The stored month is used as an index into mMonths, so it must be in the range 0 to 11.
        String stmon = stday + " " + mMonths[sppref.getInt(getString(R.string.wstartmonth), 0)];
        String stdate = stmon + " " + String.valueOf(sppref.getInt(getString(R.string.wstartyear), 0));
        String endday = "" + String.valueOf(sppref.getInt(getString(R.string.wendday), 0));
        String endmon = endday + " " + mMonths[sppref.getInt(getString(R.string.wendmonth), 0)];
        String enddate = endmon + " " + String.valueOf(sppref.getInt(getString(R.string.wendyear), 0));
        planstarts.setText(":  " + stdate);
        planends.setText(":  " + enddate);

        // A plan that has no stored limited flag is shown as unlimited.
        if (sppref.getBoolean(getString(R.string.wifilimitedplan), false)) {
            String limittype = "MB";
            String adjusttype = "MB";
            // The unit is MB unless the flag is stored as false. A missing flag defaults to true,
            // which means MB.
            if (!sppref.getBoolean(getString(R.string.WiFidatalimitinmb), true)) {
                limittype = "GB";
            }
            if (!sppref.getBoolean(getString(R.string.WiFiadjustdatainmb), true)) {
                adjusttype = "GB";
            }
            plandetails.setText(":  " + String.valueOf(sppref.getInt(getString(R.string.wifilimit), 0)) + " " + limittype);
            // Reads usedText back and appends to it, so it relies on setupWifiChart having already
            // written the "Used" amount.
            usedText.setText(usedText.getText() + " ( " + String.valueOf(sppref.getInt(getString(R.string.wifiadjust), 0)) + " " + adjusttype + " Adjusted )");
        } else {
            plandetails.setText(":  Unlimited");
        }

    }

    /**
     * The mobile version of showWifiPlan. It uses the m-prefixed date keys and the Mobile limit,
     * adjust and unit flags.
     */
    public void showMobilePlan() {
        SharedPreferences sppref = getSharedPreferences(getString(R.string.dataplanpreference), Context.MODE_PRIVATE);
        planhed.setText("Mobile Plan");
        String start_date = String.valueOf(sppref.getInt(getString(R.string.mstartmonth), 0)) + "/" + String.valueOf((sppref.getInt(getString(R.string.mstartday), 0))) + "/" + String.valueOf(sppref.getInt(getString(R.string.mstartyear), 0)) + " " + String.valueOf(sppref.getInt(getString(R.string.mstarthour), 0)) + ":" + String.valueOf(sppref.getInt(getString(R.string.mstartmin), 0)) + ":00";
        String end_date = String.valueOf(sppref.getInt(getString(R.string.mendmonth), 0)) + "/" + String.valueOf((sppref.getInt(getString(R.string.mendday), 0))) + "/" + String.valueOf(sppref.getInt(getString(R.string.mendyear), 0)) + " " + String.valueOf(sppref.getInt(getString(R.string.mendhour), 0)) + ":" + String.valueOf(sppref.getInt(getString(R.string.mendmin), 0)) + ":00";
        String stday = "" + String.valueOf(sppref.getInt(getString(R.string.mstartday), 0));
        // The 0-based stored month indexes mMonths directly, for example 0 gives "Jan".
        String stmon = stday + " " + mMonths[sppref.getInt(getString(R.string.mstartmonth), 0)];
        String stdate = stmon + " " + String.valueOf(sppref.getInt(getString(R.string.mstartyear), 0));

        String endday = "" + String.valueOf(sppref.getInt(getString(R.string.mendday), 0));
        String endmon = endday + " " + mMonths[sppref.getInt(getString(R.string.mendmonth), 0)];
        String enddate = endmon + " " + String.valueOf(sppref.getInt(getString(R.string.mendyear), 0));

        planstarts.setText(":  " + stdate);
        planends.setText(":  " + enddate);

        if (sppref.getBoolean(getString(R.string.mobilelimitedplan), false)) {
            String limittype = "MB";
            String adjusttype = "MB";
            // As with Wi-Fi, a missing unit flag defaults to MB. Only a stored false switches the
            // unit to GB.
            if (!sppref.getBoolean(getString(R.string.Mobiledatalimitinmb), true)) {
                limittype = "GB";
            }
            if (!sppref.getBoolean(getString(R.string.Mobileadjustdatainmb), true)) {
                adjusttype = "GB";
            }
            plandetails.setText(":  " + String.valueOf(sppref.getInt(getString(R.string.mobilelimit), 0)) + " " + limittype);
            // Appends to the "Used" text that setupMobileChart already wrote.
            usedText.setText(usedText.getText() + " ( " + String.valueOf(sppref.getInt(getString(R.string.mobileadjust), 0)) + " " + adjusttype + " Adjusted )");
        } else {
            plandetails.setText(":  Unlimited");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_planusage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar's up arrow. The toolbar has just been set as the support action bar,
        // so that action bar exists here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle params = getIntent().getExtras();
        String type = "Mobile";
        // Without any extras the mobile plan is shown. Any "plan" value other than "Mobile",
        // compared case-insensitively, selects the Wi-Fi plan.
        if (params != null) {
            type = params.getString("plan");
        }

        // The views must be looked up before the setup calls below, which write to usedText and chart.
        usedText = (TextView) findViewById(R.id.textView13);
        planhed = (TextView) findViewById(R.id.planhed);
        plandetails = (TextView) findViewById(R.id.plandetials2);
        planstarts = (TextView) findViewById(R.id.planstarts2);
        planends = (TextView) findViewById(R.id.planends2);

        chart = (BarChart) findViewById(R.id.planchart);
        chart.setDescription("");
        chart.setPinchZoom(false);
        chart.setDrawValueAboveBar(false);
        // The marker view is drawn over a highlighted bar using the custom_marker_view layout.
        ChartMarkerView mv = new ChartMarkerView(this, R.layout.custom_marker_view);
        chart.setMarkerView(mv);

        // Only the left axis is shown, with its labels drawn outside the plot area. The right axis
        // is turned off.
        chart.getAxisLeft().setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        chart.getAxisRight().setEnabled(false);

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        // The chart setup must come before the plan display, because the plan display appends the
        // adjustment to usedText's current text.
        if (type.equalsIgnoreCase("Mobile")) {
            setupMobileChart();
            showMobilePlan();
        } else {
            setupWifiChart();
            showWifiPlan();
        }

        // The legend is styled after the data is set. It shows the stack labels with small colour
        // swatches below the chart on the right.
        Legend l = chart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setFormSize(8f);
        l.setFormToTextSpace(4f);
        l.setXEntrySpace(6f);
    }
}

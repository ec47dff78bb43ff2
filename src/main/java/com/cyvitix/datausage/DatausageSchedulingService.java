/*
 * Runs one accounting pass per start on the IntentService worker thread. It reads the mobile and
 * total TrafficStats counters in KB, adds their growth since the stored baselines to hourly and
 * daily totals, and moves the baselines forward. The same deltas feed a mobile plan's running
 * usage and a WiFi plan's usage, which is total traffic minus mobile traffic. It posts a
 * notification through showNotification when a limited plan crosses its stored percentage
 * threshold, or when a plan's end date is three, two, one or fewer days away. daysBetween and
 * formatDuration do the date math. Counters and totals live in the preference_data file, and plan
 * settings and one-shot flags live in the dataplanpreference file.
 */
package com.cyvitix.datausage;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.TrafficStats;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DatausageSchedulingService extends IntentService {


    public DatausageSchedulingService() {
        // The string only names the worker thread; intents are handled one at a time on it.
        super("SchedulingService");
    }

    /**
     * Returns the whole days from dtStart to dtStop as "N days ", or the empty string when either
     * date fails to parse. Division truncates toward zero: a stop 3 days and 5 hours after the
     * start gives 277,200,000 / 86,400,000 = 3 and "3 days ", and a stop 36 hours before the start
     * gives -1.
     */
    public String formatDuration(String dtStart,String dtStop){
        String daysResult="";
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
        // Read as UTC, so a daylight-saving change between the dates takes no hour off the days.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try{
            Date d1 = format.parse(dtStart);
            Date d2 = format.parse(dtStop);
            // in milliseconds
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            daysResult = diffDays +" days ";

        }
        catch(Exception e){
            e.printStackTrace();
        }
        return daysResult;
    }

    public void showNotification(String title,String text, Context context, int notification_id){

        // Ongoing keeps the entry from being swiped away, and auto-cancel removes it once tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_date_range_black_24px)
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .setLights(Color.YELLOW, 500, 1500)
                        .setContentText(text);
        Intent resultIntent = new Intent(context, MainActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // The tap opens MainActivity on top of its declared parent stack.
        stackBuilder.addParentStack(MainActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all these
        // notifications and updates its extras rather than creating another.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // notification_id allows you to update the notification later on.
        if(notification_id>0) {
            // Ids of zero or below post nothing. A repeated id replaces the earlier notification,
            // so each plan keeps a single entry per kind.
            mNotificationManager.notify(notification_id, mBuilder.build());
        }

    }

    /**
     * Uses the same whole-day arithmetic as formatDuration but returns the number. The fallback 15
     * stays when parsing fails. It matches none of the 3, 2, 1 or below-1 checks in
     * onHandleIntent, so a bad date triggers no validity notification.
     */
    public long daysBetween(String dtStart,String dtStop){

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long diffDays=15;
        try{
            Date d1 = format.parse(dtStart);
            Date d2 = format.parse(dtStop);
            // in milliseconds
            long diff = d2.getTime() - d1.getTime();
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            diffDays = diff / (24 * 60 * 60 * 1000);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return diffDays;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        SharedPreferences tempprefs = getSharedPreferences(getString(R.string.preference_data), MODE_PRIVATE);
        SharedPreferences.Editor tempeditor = tempprefs.edit();
        SharedPreferences planprefs = getSharedPreferences(getString(R.string.dataplanpreference), MODE_PRIVATE);
        SharedPreferences.Editor planeditor = planprefs.edit();

        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        int Tyear = calendar.get(Calendar.YEAR);
        int Tmonth = calendar.get(Calendar.MONTH);
        int Tdate = calendar.get(Calendar.DATE);
        int thour = calendar.get(Calendar.HOUR_OF_DAY);

        String keyhour = String.valueOf(week)+"/"+String.valueOf(thour);
        String keyhour_nxt = String.valueOf(week)+"/"+String.valueOf(thour+1);

        // kh buckets by hour and kd by day, both as year/month/date[/hour] with Calendar.MONTH
        // counting January as 0. A counter name from resources is appended to each key, so every
        // hour key and its day key share the same date prefix.
        String kh = String.valueOf(Tyear)+"/"+String.valueOf(Tmonth)+"/"+String.valueOf(Tdate)+"/"+String.valueOf(thour);
        String kd = String.valueOf(Tyear)+"/"+String.valueOf(Tmonth)+"/"+String.valueOf(Tdate);

        /**
         * Initializing SharedPreferences to last value of NetworkStats
         * So that we can use that to add to next value, this code will run only once on boot.
         */
        if(tempprefs.getLong(getString(R.string.RMdown),0) == 0 && TrafficStats.getMobileRxBytes()>0){
            // Stored values are KB (bytes / 1024). The > 0 test on the live counter skips the -1
            // TrafficStats returns when a counter is unsupported, so the baseline stays zero and
            // seeding is retried next pass.
            tempeditor.putLong(getString(R.string.RMdown),TrafficStats.getMobileRxBytes()/1024);
            tempeditor.putLong(getString(R.string.RMup),TrafficStats.getMobileTxBytes()/1024);
            // apply updates the in-memory preferences at once, so the reads below already see the
            // seeded baseline and this first pass counts a delta of about 0.
            tempeditor.apply();
        }
        // RWdown/RWup hold total traffic over all interfaces, mobile included, and are seeded the
        // same way.
        if(tempprefs.getLong(getString(R.string.RWdown),0) == 0 && TrafficStats.getTotalRxBytes()>0){
            tempeditor.putLong(getString(R.string.RWdown),TrafficStats.getTotalRxBytes()/1024);
            tempeditor.putLong(getString(R.string.RWup),TrafficStats.getTotalTxBytes()/1024);
            tempeditor.apply();
        }

        // These snapshots are read after seeding, and every delta below compares them with the
        // baselines.
        long newMRx = TrafficStats.getMobileRxBytes()/1024; //In kb
        long newMTx = TrafficStats.getMobileTxBytes()/1024; // In Kb
        long newWTx = TrafficStats.getTotalTxBytes()/1024;
        long newWRx = TrafficStats.getTotalRxBytes()/1024;

        // A zero baseline means not yet seeded, so nothing is counted. Example: a baseline of
        // 5,000 KB and a new value of 5,300 KB add 300 KB to both the hour and the day bucket. A
        // delta of zero or less adds nothing, yet the baseline still moves to the new value, so a
        // counter that restarted counts on from its new start.
        if (tempprefs.getLong(getString(R.string.RMdown), 0) > 0) {
            if (newMRx > 0) {
                long hourTotal = tempprefs.getLong(kh+getString(R.string.mdown), 0);
                long dayTotal = tempprefs.getLong(kd+getString(R.string.mdown), 0);
                if (newMRx - tempprefs.getLong(getString(R.string.RMdown), 0) > 0) {
                    hourTotal += newMRx - tempprefs.getLong(getString(R.string.RMdown), 0);
                    dayTotal += newMRx - tempprefs.getLong(getString(R.string.RMdown), 0);
                }
                tempeditor.putLong(kh+getString(R.string.mdown), hourTotal);
                tempeditor.putLong(kd+getString(R.string.mdown), dayTotal);
                // This write stays in the editor until the apply after the plan blocks, so those
                // blocks still read the previous baseline and see the same delta.
                tempeditor.putLong(getString(R.string.RMdown), newMRx); // set new value
            }
        }

        // The upload side follows the same rules as the download block above.
        if (tempprefs.getLong(getString(R.string.RMup), 0) > 0) {
            if (newMTx > 0) {
                long hourTotal = tempprefs.getLong(kh+getString(R.string.mup), 0);
                long dayTotal = tempprefs.getLong(kd+getString(R.string.mup), 0);
                if (newMTx - tempprefs.getLong(getString(R.string.RMup), 0) > 0) {
                    hourTotal += newMTx - tempprefs.getLong(getString(R.string.RMup), 0);
                    dayTotal += newMTx - tempprefs.getLong(getString(R.string.RMup), 0);
                }
                tempeditor.putLong(kh+getString(R.string.mup), hourTotal);
                tempeditor.putLong(kd+getString(R.string.mup), dayTotal);
                tempeditor.putLong(getString(R.string.RMup), newMTx);
            }
        }

        // Total-traffic buckets use the same bookkeeping, and these totals include mobile bytes.
        if (tempprefs.getLong(getString(R.string.RWdown), 0) > 0) {
            if (newWRx > 0) {
                long hourTotal = tempprefs.getLong(kh+getString(R.string.wdown), 0);
                long dayTotal = tempprefs.getLong(kd+getString(R.string.wdown), 0);
                if (newWRx - tempprefs.getLong(getString(R.string.RWdown), 0) > 0) {
                    hourTotal += newWRx - tempprefs.getLong(getString(R.string.RWdown), 0);
                    dayTotal += newWRx - tempprefs.getLong(getString(R.string.RWdown), 0);
                }
                tempeditor.putLong(kh+getString(R.string.wdown), hourTotal);
                tempeditor.putLong(kd+getString(R.string.wdown), dayTotal);
                tempeditor.putLong(getString(R.string.RWdown), newWRx); // set new value
            }
        }
        if (tempprefs.getLong(getString(R.string.RWup), 0) > 0) {
            if (newWTx > 0) {
                long hourTotal = tempprefs.getLong(kh+getString(R.string.wup), 0);
                long dayTotal = tempprefs.getLong(kd+getString(R.string.wup), 0);
                if (newWTx - tempprefs.getLong(getString(R.string.RWup), 0) > 0) {
                    hourTotal += newWTx - tempprefs.getLong(getString(R.string.RWup), 0);
                    dayTotal += newWTx - tempprefs.getLong(getString(R.string.RWup), 0);
                }
                tempeditor.putLong(kh+getString(R.string.wup), hourTotal);
                tempeditor.putLong(kd+getString(R.string.wup), dayTotal);
                tempeditor.putLong(getString(R.string.RWup), newWTx);
            }
        }

        /*If plan is set for Mob data and it's last data value is not zero*/
        if (planprefs.getBoolean(getString(R.string.mobileplanset), false) &&
                tempprefs.getLong(getString(R.string.RMdown), 0) > 0 &&
                tempprefs.getLong(getString(R.string.RMup), 0) > 0 &&
                newMRx > 0 && newMTx > 0) {
            // Plan usage is a running KB sum of download plus upload deltas, added only when the
            // download delta is positive. For example, 300 KB down and 50 KB up add 350.
            long planmusage = tempprefs.getLong(getString(R.string.mplan_use), 0);
            if (newMRx-tempprefs.getLong(getString(R.string.RMdown), 0) > 0) {
                planmusage += newMRx-tempprefs.getLong(getString(R.string.RMdown), 0)
                        + newMTx-tempprefs.getLong(getString(R.string.RMup), 0); // add new diffrence and
                tempeditor.putLong(getString(R.string.mplan_use), planmusage); // update the plan usage value
            }

            if (planprefs.getBoolean(getString(R.string.mobilelimitedplan), false)) {
                /*Calculating if plan usage limit reached*/
                long mul = 1048576L, al=1048576L;
                if (!planprefs.getBoolean(getString(R.string.Mobiledatalimitinmb), true)) {
                    mul = 1024L * 1024L * 1024L;
                }
                if (!planprefs.getBoolean(getString(R.string.Mobileadjustdatainmb), true)) {
                    al = 1024L * 1024L * 1024L;
                }

                int totallimit = planprefs.getInt(getString(R.string.mobilelimit), 0);
                int adjust = planprefs.getInt(getString(R.string.mobileadjust), 0);

                // Usage in bytes is plan KB times 1024 plus the adjustment. Example: 1,600,000 KB
                // used, no adjustment and a 2 GB limit give 1,638,400,000 / 2,147,483,648 ≈ 0.763,
                // i.e. 76.3%, which is above the default 75.
                float usage = planmusage * 1024F + ((float) adjust * al);
                float total = ((float) mul * totallimit);
                // A limit of 0 makes this float division give Infinity, or NaN when usage is also
                // 0, instead of throwing.
                float per = (usage / total);
                float notifyper = planprefs.getFloat(getString(R.string.mpercentlimit), 75F);
                if ((per * 100) > notifyper) {
                    showNotification(DataUsageFragment.formatNumber(per * 100) + " % data limit reached",
                            DataUsageFragment.formatBytes((planmusage * 1024L) + ((long) adjust * al)) + " used of Mobile plan",
                            this, 6259);
                    // The threshold then rises by 5 points (75, 80, 85 ...), so usually one
                    // notification fires per step. A jump over several steps still raises it by
                    // only 5, so the next pass notifies again.
                    planeditor.putFloat(getString(R.string.mpercentlimit), notifyper + 5F);
                    planeditor.apply();

                }
            }
        }

        if (planprefs.getBoolean(getString(R.string.wifiplanset), false) &&
                tempprefs.getLong(getString(R.string.RWdown), 0) > 0 &&
                tempprefs.getLong(getString(R.string.RWup), 0) > 0 &&
                newWRx > 0 && newWTx > 0) {
            // WiFi usage is the total delta minus the mobile delta. Example: a total of 1,000 KB
            // down and 200 up, with mobile 300 and 50, adds 1,200 - 350 = 850 KB. The mobile part
            // is subtracted only when the mobile download delta is positive.
            long planousage = tempprefs.getLong(getString(R.string.wplan_use), 0);
            tempprefs.getLong(getString(R.string.wmplan_use), 0);
            if (newWRx-tempprefs.getLong(getString(R.string.RWdown), 0) > 0) {
                planousage += newWRx-tempprefs.getLong(getString(R.string.RWdown), 0)
                        + newWTx-tempprefs.getLong(getString(R.string.RWup), 0);
                if(newMRx-tempprefs.getLong(getString(R.string.RMdown), 0) > 0){
                    planousage -= ((newMRx - tempprefs.getLong(getString(R.string.RMdown), 0)) +
                            (newMTx - tempprefs.getLong(getString(R.string.RMup), 0)));
                }
                tempeditor.putLong(getString(R.string.wplan_use), planousage);
            }

            if (planprefs.getBoolean(getString(R.string.wifilimitedplan), false)) {
                /*Calculating if plan usage limit reached*/
                long muld = 1048576L;
                if (!planprefs.getBoolean(getString(R.string.WiFidatalimitinmb), true)) {
                    muld = 1024L * 1024L * 1024L;
                }
                int totallimit = planprefs.getInt(getString(R.string.wifilimit), 0);

                float usage = planousage * 1024F;
                float total = ((float) muld * totallimit);
                float per = (usage / total);
                float notifyper = planprefs.getFloat(getString(R.string.wpercentlimit), 75F);

                if ((per * 100) > notifyper) {
                    showNotification(DataUsageFragment.formatNumber(per * 100) + " % data limit reached",
                            DataUsageFragment.formatBytes(planousage * 1024L) + " used of WiFi plan",
                            this, 2659);
                    // The WiFi threshold ratchets up by 5 the same way, kept separately in
                    // wpercentlimit.
                    planeditor.putFloat(getString(R.string.wpercentlimit), notifyper + 5F);
                    planeditor.apply();

                }
            }
        }

        // Commits the hour and day totals, the new baselines and the plan usage together. Until
        // this line those pending writes are invisible to tempprefs reads.
        tempeditor.apply();

        // The end date is built as M/d/yyyy at midnight. The stored month gets +1 just as Tmonth
        // does below, so both sides sit on the same scale as Calendar.MONTH.
        if(planprefs.getBoolean(getString(R.string.mobileplanset),false)) {
            //check is plan is yet to expire
            String endd1 = String.valueOf(planprefs.getInt(getString(R.string.mendmonth),0) + 1) + "/" +
                    String.valueOf(planprefs.getInt(getString(R.string.mendday),0)) + "/" +
                    String.valueOf(planprefs.getInt(getString(R.string.mendyear),0)) + " 00:00:00";

            String month = String.valueOf(Tmonth+1);
            String dm = String.valueOf(Tdate);
            // Today is also at midnight and parsed as UTC, so the gap to the end date is an exact
            // multiple of 86,400,000 ms.
            String today = month + "/" + dm + "/" + String.valueOf(Tyear) + " 00:00:00";

            String validityText = formatDuration(today, endd1);
            // Example: an end date 3 days after today gives daysRemaining 3 and the text "3 days
            // remaining".
            long daysRemaining = daysBetween(today, endd1);

            // Each threshold has its own flag, set when it fires, so each message shows once while
            // that flag stays true. All of them reuse id 6548, so a newer message replaces the
            // older one.
            if(!planprefs.getBoolean(getString(R.string.threedays_remain),false) && daysRemaining == 3){
                planeditor.putBoolean(getString(R.string.threedays_remain),true);
                showNotification("Mobile data plan validity",validityText+" remaining",this,6548);
            }
            if(!planprefs.getBoolean(getString(R.string.twodays_remain),false) && daysRemaining == 2){
                planeditor.putBoolean(getString(R.string.twodays_remain),true);
                showNotification("Mobile data plan validity",validityText+" remaining",this,6548);
            }
            if(!planprefs.getBoolean(getString(R.string.onedays_remain),false) && daysRemaining == 1){
                planeditor.putBoolean(getString(R.string.onedays_remain),true);
                showNotification("Mobile data plan validity",validityText+" remaining",this,6548);
            }
            // Below 1 covers today and any past end date.
            if(!planprefs.getBoolean(getString(R.string.zerodays_remain),false) && daysRemaining < 1l){
                planeditor.putBoolean(getString(R.string.zerodays_remain),true);
                showNotification("Mobile data plan validity","Plan will expire today",this,6548);
            }
            // Commits the fired flags; without this, the same message would repeat on every pass.
            planeditor.apply();
        }

        if(planprefs.getBoolean(getString(R.string.wifiplanset),false)) {
            //check is plan is yet to expire
            String endd1 = String.valueOf(planprefs.getInt(getString(R.string.wendmonth),0) + 1) + "/" +
                    String.valueOf(planprefs.getInt(getString(R.string.wendday),0)) + "/" +
                    String.valueOf(planprefs.getInt(getString(R.string.wendyear),0)) + " 00:00:00";

            String month = String.valueOf(Tmonth+1);
            String dm = String.valueOf(Tdate);
            String today = month + "/" + dm + "/" + String.valueOf(Tyear) + " 00:00:00";

            String validityText = formatDuration(today, endd1);
            long daysRemaining = daysBetween(today, endd1);

            // The WiFi checks mirror the mobile ones, with w-prefixed flags and id 1654.
            if(!planprefs.getBoolean(getString(R.string.wthreedays_remain),false) && daysRemaining == 3){
                planeditor.putBoolean(getString(R.string.wthreedays_remain),true);
                showNotification("WiFi plan validity",validityText+" remaining",this,1654);
            }
            if(!planprefs.getBoolean(getString(R.string.wtwodays_remain),false) && daysRemaining == 2){
                planeditor.putBoolean(getString(R.string.wtwodays_remain),true);
                showNotification("WiFi plan validity",validityText+" remaining",this,1654);
            }
            if(!planprefs.getBoolean(getString(R.string.wonedays_remain),false) && daysRemaining == 1){
                planeditor.putBoolean(getString(R.string.wonedays_remain),true);
                showNotification("WiFi plan validity",validityText+" remaining",this,1654);
            }
            if(!planprefs.getBoolean(getString(R.string.wzerodays_remain),false) && daysRemaining < 1l){
                planeditor.putBoolean(getString(R.string.wzerodays_remain),true);
                showNotification("WiFi plan validity","Plan will expire today",this,1654);
            }
            planeditor.apply();
        }


    }
}

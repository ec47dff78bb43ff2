/*
 * Reacts to the boot-completed broadcast by zeroing the four stored traffic baselines and
 * scheduling a periodic, persisted job for TestJobService. TrafficStats counters start again from
 * zero at boot. Zeroed baselines make DatausageSchedulingService seed fresh ones on its next pass
 * instead of diffing against pre-boot totals.
 */
package com.cyvitix.datausage;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){

            SharedPreferences tempprefs = context.getSharedPreferences(context.getString(R.string.preference_data), Context.MODE_PRIVATE);
            SharedPreferences.Editor tempeditor = tempprefs.edit();

            // Zero is the marker the scheduling service checks before it stores new baselines
            // taken from TrafficStats.
            tempeditor.putLong(context.getString(R.string.RMdown),0); // RMdown is MobileRxBytes
            tempeditor.putLong(context.getString(R.string.RMup),0); // RMup is MobileTxBytes
            tempeditor.putLong(context.getString(R.string.RWdown),0); // RWdown is TotalRxBytes
            tempeditor.putLong(context.getString(R.string.RWup),0); // RWup is TotalTxBytes
            tempeditor.apply();

            ComponentName serviceComponent = new ComponentName(context, TestJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(156, serviceComponent);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // The period is 1*60*1000 = 60,000 ms. MainActivity schedules job 156 with the same
            // settings.
            builder.setPeriodic(1*60*1000);
            builder.setPersisted(true);

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService( Context.JOB_SCHEDULER_SERVICE );
            // cancelAll removes every job of this app first, so repeated scheduling leaves one
            // copy of job 156.
            jobScheduler.cancelAll();
            jobScheduler.schedule(builder.build());
        }
    }
}

package com.cyvitix.datausage;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * The periodic job 156 that MainActivity and BootReceiver schedule: each run starts one usage
 * reading.
 */
public class TestJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, DatausageSchedulingService.class));
        // The reading runs in the service, so the job itself is done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

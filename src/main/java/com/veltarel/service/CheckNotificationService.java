/*
 * Queues Intents for background handling through JobIntentService, with one static entry point
 * that always submits work under the same fixed job id.
 */
package com.veltarel.service;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class CheckNotificationService extends JobIntentService {

    public static final int JOB_ID = 7777;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, CheckNotificationService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

    }

}

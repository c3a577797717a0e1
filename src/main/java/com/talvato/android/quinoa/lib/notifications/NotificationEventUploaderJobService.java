/*
 * A JobService that reads the data-collection-verification flag from the job extras and runs a
 * newly built event uploader task with it on the job's thread. It then finishes the job without
 * asking JobScheduler for a retry. Rescheduling goes through the periodic scheduler's
 * notification-uploading setup.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.job.JobParameters;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.talvato.android.quinoa.lib.BaseJobService;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.users.UserDataManager;

public class NotificationEventUploaderJobService extends BaseJobService {
    @Override
    protected boolean stopWork(JobParameters params) {
        return false;
    }

    @Override
    protected void doWork(JobParameters params) {
        final PersistableBundle persistableBundle = params.getExtras();
        // The flag defaults to false when the extra is absent.
        final boolean dataCollectionVerification = persistableBundle.getBoolean(
                "data_collection_verification_extra", false);
        final Bundle extras = new Bundle();
        extras.putAll(persistableBundle);
        getNotificationEventUploaderTask().uploadNotificationEvents(dataCollectionVerification);
        // Reached only after the upload call returns; passing false tells JobScheduler not to
        // retry this run, whatever the upload outcome.
        jobFinished(params, false);
    }

    /**
     * Package-private factory that builds new collaborators on every call, so each job run starts
     * from freshly read state.
     */
    NotificationEventUploaderTask getNotificationEventUploaderTask() {
        return new NotificationEventUploaderTask(getQuinoaContext(),
                new UserDataManager(getQuinoaContext()),
                new QuinoaNotificationEventsManager(getQuinoaContext()),
                new HttpExceptionHandler(), new SurveyApiHelper());
    }

    @Override
    protected void rescheduleSelf(JobParameters params) {
        createPeriodicServiceScheduler().scheduleNotificationUploading();
    }
}

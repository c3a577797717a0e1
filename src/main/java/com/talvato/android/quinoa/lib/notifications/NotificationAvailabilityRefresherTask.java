/*
 * Runs one pass of the survey-notification refresh job. Outside a configured restricted hour
 * window, it loads the stored notification, downloads survey availability and copies the survey
 * fields onto the notification. It then sends the notification, re-sends it as a refresh, or
 * stops. Each early exit (null download, no survey, invalid notification, opt-out, notifications
 * disabled) and each full send records an event and stamps the last execution time under the
 * refresher service tag. hasNotificationIntervalPassedBeforeSending reads that same stamp, so a
 * refresh leaves the interval running from the previous stamp. The refresh controller's counter is
 * reset on a full send and incremented on each refresh, which caps the number of refreshes between
 * sends.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.SdkManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.configuration.ConfigProvider;
import com.talvato.android.quinoa.lib.configuration.GeneralConfigType;
import com.talvato.android.quinoa.lib.helpers.TimeHelper;
import com.talvato.android.quinoa.lib.jobs.ScheduledServiceManager;

import java.util.Calendar;

public class NotificationAvailabilityRefresherTask {
    private static final Tracer TRACER = new Tracer(NotificationAvailabilityRefresherTask.class.getSimpleName());

    private final QuinoaContext quinoaContext;
    private final TimeHelper timeHelper;
    private final ScheduledServiceManager scheduledServiceManager;
    private final SdkManager sdkManager;
    private final QuinoaNotificationManager quinoaNotificationManager;
    private final ConfigProvider configProvider;
    private final QuinoaNotificationValidator quinoaNotificationValidator;
    private final NotificationSender notificationSender;
    private final NotificationRefresherController notificationRefresherController;
    private final QuinoaNotificationEventsManager eventsManager;
    private final SurveyAvailabilityDownloader surveyAvailabilityDownloader;

    /**
     * Package-private constructor that only stores its collaborators, so every dependency of doJob
     * can be supplied from outside.
     */
    NotificationAvailabilityRefresherTask(final QuinoaContext quinoaContext, final TimeHelper timeHelper,
                                          final ScheduledServiceManager scheduledServiceManager,
                                          final SdkManager sdkManager, final QuinoaNotificationManager quinoaNotificationManager,
                                          final ConfigProvider configProvider, final QuinoaNotificationValidator quinoaNotificationValidator,
                                          final NotificationSender notificationSender,
                                          final NotificationRefresherController notificationRefresherController,
                                          final QuinoaNotificationEventsManager eventsManager,
                                          final SurveyAvailabilityDownloader surveyAvailabilityDownloader) {
        this.quinoaContext = quinoaContext;
        this.timeHelper = timeHelper;
        this.scheduledServiceManager = scheduledServiceManager;
        this.sdkManager = sdkManager;
        this.quinoaNotificationManager = quinoaNotificationManager;
        this.configProvider = configProvider;
        this.quinoaNotificationValidator = quinoaNotificationValidator;
        this.notificationSender = notificationSender;
        this.notificationRefresherController = notificationRefresherController;
        this.eventsManager = eventsManager;
        this.surveyAvailabilityDownloader = surveyAvailabilityDownloader;
    }

    @SuppressWarnings({"ConstantConditions", "squid:S1214", "squid:S1122", "squid:S3776", "squid:MethodCyclomaticComplexity", "Annotator", "unused"})
    void doJob() {
        // Captures the current time once, and it is used only for the restricted-window check
        // below.
        final Calendar calendar = Calendar.getInstance();

        // Both hours come from the NOTIFICATION general config and fall back to -1 when the key is
        // absent; how -1 is treated is decided by isWithinRestrictedTimeWindow.
        int startTimeHour = getRestrictedTimeHour(configProvider, "restrictedStartTimeHour");
        int endTimeHour = getRestrictedTimeHour(configProvider, "restrictedEndTimeHour");

        // Inside the window nothing is loaded, downloaded or recorded, and the last execution time
        // is not stamped, so the interval keeps counting from the previous stamp.
        if (!timeHelper.isWithinRestrictedTimeWindow(calendar, startTimeHour, endTimeHour)) {
            // The stored notification is loaded before the download so that every early exit can
            // tag its event with the stored id and redirect handler.
            final QuinoaNotification quinoaNotification = quinoaNotificationManager.loadNotification();
            final SurveyNotification surveyNotification = surveyAvailabilityDownloader.download();

            // safety check in case the downloader returns null
            if (surveyNotification == null) {
                TRACER.traceError(new Exception("Survey Availability notification returned null. Skipping execution..."));
                // No survey data has been applied yet, so the event carries the id of the
                // previously stored notification.
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.SURVEY_NOTIFICATION_NULL.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
                return;
            }

            // updateQuinoaNotification mutates quinoaNotification in place; false means the survey
            // is not available and no field was copied.
            if (!updateQuinoaNotification(surveyNotification, quinoaNotification)) {
                // checkAndRemoveNotification returns true when it actually cleared something,
                // which picks which trace message is written.
                if (checkAndRemoveNotification()) {
                    TRACER.trace("Survey Availability notification missing required fields. Removing existing notification and skipping execution...");
                } else {
                    TRACER.trace("Survey Availability notification missing required fields. Skipping execution...");
                }

                // Nothing was copied, so this event is also tagged with the stored notification's
                // old id.
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.SURVEY_NOTIFICATION_MISSING.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
                return;
            }

            // check if notification is still valid
            if (!quinoaNotificationValidator.isValidToShow(quinoaNotification)) {
                TRACER.trace("No valid notification found. Skipping execution...");
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.INVALID_NOTIFICATION.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
                return;
            }

            // user opted out of survey notifications
            if (!sdkManager.canShowSurveyNotifications()) {
                TRACER.trace("Showing survey notifications is disabled. Skipping execution...");
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.USER_OPTED_OUT.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
                return;
            }

            // need to be sure permission is given
            if (!areNotificationsEnabled(quinoaContext)) {
                TRACER.trace("Permission denied on notifications. Skipping execution...");
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.PERMISSION_DENIED.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
                return;
            }

            // Compares against the stamp left by earlier passes; refreshes never move that stamp,
            // so repeated refreshes cannot delay a full send.
            boolean intervalPassed = hasNotificationIntervalPassedBeforeSending(quinoaNotification);
            if (intervalPassed) {
                TRACER.trace("Sending notification");
                notificationSender.send(quinoaNotification);
                // The refresh counter is reset only after a real send, giving each newly sent
                // notification a fresh refresh budget.
                notificationRefresherController.restartRefreshCounter();
                // Tells the host app that a notification went out; notifyClients narrows the
                // broadcast to the host package when it is known.
                notifyClients(new Intent("com.talvato.android.quinoa.lib.intent.action.NOTIFICATION_SENT"));
                // record the event
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.ACTION_SENT.getActionId(),
                        quinoaNotification.getRedirectHandler());
                scheduledServiceManager.saveLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
            } else if (!notificationRefresherController.exhaustedRefreshes()) {
                TRACER.trace("Refreshing notification");
                notificationSender.send(quinoaNotification);
                notificationRefresherController.incrementCurrentRefreshes();
                // record the event
                saveEvent(quinoaNotification.getId(),
                        QuinoaNotificationEventType.ACTION_REFRESHED.getActionId(),
                        quinoaNotification.getRedirectHandler());
            } else {
                // Once refreshes are exhausted the pass does nothing until the interval passes and
                // a full send resets the counter.
                TRACER.trace("Not refreshing notification because exhausted notification refreshes");
            }
        } else {
            TRACER.trace("Not checking for or showing notification since inside of restricted time window");
        }
    }

    // Clears the shown notification.
    //   Returns true if a notification was cleared, false if nothing was shown (M and above only)
    @SuppressWarnings({"squid:S2447", "squid:S1168"})
    private boolean checkAndRemoveNotification() {
        boolean notificationCleared = false;
        // On M and above the notification is cleared only if one is showing, and only then does
        // the method report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationSender.isShowingANotification()) {
            notificationCleared = true;
            notificationSender.clearNotification();
        }

        // below M the shown notifications cannot be queried, so always clear
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            notificationSender.clearNotification();
            notificationCleared = true;
        }
        return notificationCleared;
    }

    /**
     * Copies the survey id, URL, project id, interview length and third-party user id only when
     * the survey is available; otherwise the notification is left untouched and false is returned.
     */
    private boolean updateQuinoaNotification(final SurveyNotification surveyNotification, final QuinoaNotification quinoaNotification) {
        boolean updated = false;

        if (surveyNotification.getSurveyAvailable()) {
            updated = true;
            quinoaNotification.setId(surveyNotification.getSurveyId());
            quinoaNotification.setUrl(surveyNotification.getSurveyUrl());
            quinoaNotification.setProjectId(surveyNotification.getProjectId());
            quinoaNotification.setLengthOfInterview(surveyNotification.getLengthOfInterview());
            quinoaNotification.setThirdPartyUserId(surveyNotification.getThirdPartyUserId());
        }

        return updated;
    }

    private int getRestrictedTimeHour(ConfigProvider configProvider, String key) {
        // Passes -1 as the default, so an unset hour arrives in doJob as -1.
        return configProvider.getGeneralConfigValue(GeneralConfigType.NOTIFICATION, key, Integer.valueOf(-1)).intValue();
    }

    boolean areNotificationsEnabled(QuinoaContext quinoaContext) {
        // Asks NotificationManagerCompat whether the user currently allows notifications from the
        // app.
        return quinoaContext.getNotificationManagerCompat().areNotificationsEnabled();
    }

    /**
     * The interval must use the same unit as the two timestamps. The comparison is strict: with
     * the last stamp at 1,000,000, the current time at 1,060,000 and an interval of 60,000, the
     * gap of 60,000 is not greater, so doJob takes the refresh path; one unit later it sends.
     */
    public boolean hasNotificationIntervalPassedBeforeSending(final QuinoaNotification quinoaNotification) {
        long lastExecutionTime = scheduledServiceManager.getLastExecutionTime(NotificationAvailabilityRefresherGcmService.TAG);
        long currentTime = timeHelper.getCurrentTimeInMills();
        long interval = quinoaNotification.getInterval();

        return (currentTime - lastExecutionTime) > interval;
    }

    // broadcast the intent to the host app's package
    private void notifyClients(Intent intent) {
        final PackageInfo packageInfo = quinoaContext.getPackageInfo();

        // Without package info the intent stays implicit and reaches any receiver registered for
        // the action.
        if (packageInfo != null) {
            intent.setPackage(packageInfo.packageName);
        }

        quinoaContext.sendBroadcast(intent);
    }

    // save event for further processing
    private void saveEvent(String notificationId, int actionId, String redirectHandler) {
        // The event timestamp is taken at save time from the same time helper used for the
        // interval check.
        QuinoaNotificationEvent notificationEvent = new QuinoaNotificationEvent(
                notificationId,
                actionId,
                timeHelper.getCurrentTimeInMills(),
                redirectHandler);

        eventsManager.saveNotificationEvent(notificationEvent);
    }
}

/*
 * Uploads stored notification events as survey metrics. Sent, clicked and canceled events are
 * grouped by notification id into one JSON object holding UTC timestamps and an optional
 * redirect-handler code. That object is posted to the survey metrics endpoint with an access id
 * and a signed JWT in the query. The events that were read are deleted only when the server
 * reports no errors, or when nothing qualified for upload; otherwise they stay stored for the next
 * run, and exceptions are traced.
 */
package com.talvato.android.quinoa.lib.notifications;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.QuinoaSettingsManager;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.errors.HttpExceptionHandler;
import com.talvato.android.quinoa.lib.helpers.OkHttpSingleton;
import com.talvato.android.quinoa.lib.users.UserDataManager;

import f.b.JwtFactory;
import f.b.SignatureAlgorithm;
import f.b.g.KeyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.SecretKey;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationEventUploaderTask {
    public static final String EXTRA_NOTIFICATION_ID = "extra_notification_id";
    public static final String EXTRA_EVENT_ACTION_ID = "extra_event_action_id";
    public static final String EXTRA_EVENT_TIMESTAMP = "extra_event_timestamp";

    // survey metric keys
    public static final String NOTIFICATION_CLICKED_KEY = "notification_clicked_utc";
    /**
     * Keys written inside each notification's JSON object, one per uploadable event type.
     */
    public static final String NOTIFICATION_SENT_KEY = "partner_notification_sent_utc";
    public static final String NOTIFICATION_CANCELED_KEY = "notification_canceled_utc";
    public static final String NOTIFICATION_REDIRECT_HANDLER_KEY = "notification_method_id";

    // redirect handler => notification method code mapping
    public static final int SENSE360_REDIRECT_HANDLER_CODE = 1;
    /**
     * Codes stored under notification_method_id: "app" maps to 2 and the other accepted value maps
     * to 1.
     */
    public static final int APP_REDIRECT_HANDLER_CODE = 2;

    // Header and claims that need to go into the JWT
    private static final String TYPE_HEADER_PARAM = "typ";
    private static final String ALGORITHM_HEADER_PARAM = "alg";
    private static final String PLATFORM_JWT_CLAIM = "platform";
    private static final String THIRD_PARTY_USER_ID_JWT_CLAIM = "third_party_user_id";
    private static final String APP_ID_JWT_CLAIM = "app_id";

    private static final Tracer TRACER = new Tracer("NotificationEventUploaderTask");
    /**
     * Only these three action ids are uploaded; events of other types are skipped in the loop but
     * are still deleted along with the rest after a successful run.
     */
    private static final Map<Integer, String> EVENT_TYPE_KEYS = new HashMap<Integer, String>() {{
        put(QuinoaNotificationEventType.ACTION_SENT.getActionId(), NOTIFICATION_SENT_KEY);
        put(QuinoaNotificationEventType.ACTION_CLICKED.getActionId(), NOTIFICATION_CLICKED_KEY);
        put(QuinoaNotificationEventType.ACTION_CANCELED.getActionId(), NOTIFICATION_CANCELED_KEY);
    }};
    /**
     * Formats in UTC with a literal suffix; for example, timestamp 0 becomes "1970-01-01 00:00:00
     * UTC".
     */
    private static final DateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'");

    static {
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final QuinoaContext quinoaContext;
    private final UserDataManager userDataManager;
    private final QuinoaNotificationEventsManager notificationEventsManager;
    private final HttpExceptionHandler httpExceptionHandler;
    private final SurveyApiHelper surveyApiHelper;

    public NotificationEventUploaderTask(final QuinoaContext quinoaContext,
                                         final UserDataManager userDataManager,
                                         final QuinoaNotificationEventsManager notificationEventsManager,
                                         final HttpExceptionHandler httpExceptionHandler,
                                         final SurveyApiHelper surveyApiHelper) {
        this.quinoaContext = quinoaContext;
        this.userDataManager = userDataManager;
        this.notificationEventsManager = notificationEventsManager;
        this.httpExceptionHandler = httpExceptionHandler;
        this.surveyApiHelper = surveyApiHelper;
    }

    @SuppressWarnings("squid:S1166")
    public void uploadNotificationEvents(final boolean dataCollectionVerification) {
        try {
            // Removal later receives this same set, so it covers exactly the events read here.
            final Set<QuinoaNotificationEvent> events = notificationEventsManager.getAllNotificationEvents();
            final JSONObject json = new JSONObject();

            for (final QuinoaNotificationEvent event : events) {
                if (EVENT_TYPE_KEYS.containsKey(event.getActionId())) {
                    addNotificationEventDataToMap(json, event);
                } else {
                    TRACER.trace("Leaving out quinoa notification event: " + event.getNotificationId());
                }
            }

            // Starts as true so that a run with nothing uploadable still clears the events it
            // read.
            boolean attemptedUploadSuccess = true;
            if (json.length() > 0) {
                final Response response = executeRequest(json);

                // A failed request or an error reply leaves the flag false, and the events are
                // kept for retry.
                attemptedUploadSuccess = wasSuccessful(response);
            } else {
                TRACER.trace("There are no survey metrics to upload.");
            }

            if (attemptedUploadSuccess) {
                notificationEventsManager.removeNotificationEvents(events);
            }
        } catch (Exception exception) {
            getTracer().traceError(exception);
        }
    }

    private void addNotificationEventDataToMap(final JSONObject json,
                                               final QuinoaNotificationEvent event) throws Exception {
        final JSONObject notificationEventObject;

        // there can be multiple events per notificationId
        if (json.has(event.getNotificationId())) {
            notificationEventObject = json.getJSONObject(event.getNotificationId());
        } else {
            notificationEventObject = new JSONObject();
            json.put(event.getNotificationId(), notificationEventObject);
        }

        // get the key for the event type and store the event dates
        final String eventDate = DATE_FORMATTER.format(new Date(event.getEventTimestamp()));
        final String notificationEventKey = getKey(event.getActionId());
        notificationEventObject.put(notificationEventKey, eventDate);

        // add the notification method
        final String redirectHandlerValue = event.getRedirectHandler();

        // A null handler omits the method key. Any value other than the two recognized ones
        // throws, which aborts the whole upload in uploadNotificationEvents.
        if (redirectHandlerValue != null) {
            int redirectHandler;

            switch (redirectHandlerValue) {
                case "app":
                    redirectHandler = APP_REDIRECT_HANDLER_CODE;
                    break;
                case "sense360":
                    redirectHandler = SENSE360_REDIRECT_HANDLER_CODE;
                    break;
                default:
                    throw new IllegalStateException("Invalid redirect handler code.");
            }

            notificationEventObject.put(NOTIFICATION_REDIRECT_HANDLER_KEY, redirectHandler);
        }
    }

    /**
     * Returns null when building the URL or executing the call throws; those exceptions go to the
     * HTTP exception handler instead of propagating.
     */
    private Response executeRequest(final JSONObject body) {
        Response response = null;

        try {
            final HttpUrl url = buildUrl();
            TRACER.trace("Uploading survey metrics to url " + url);
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                    body.toString());
            final Request request = new Request.Builder().url(url).post(requestBody).build();
            final OkHttpClient okHttpClient = getOkHttpClient();
            final Call call = okHttpClient.newCall(request);
            response = call.execute();
            TRACER.trace("HTTP Code is " + response.code());
        } catch (Exception exception) {
            httpExceptionHandler.handle(TRACER, exception);
        }

        return response;
    }

    /**
     * Adds access_id first and jwt second. An empty third-party user id throws before any JWT is
     * built, so no request is sent.
     */
    private HttpUrl buildUrl() throws Exception {
        final HttpUrl httpUrl = HttpUrl.parse(getBaseUrl()).newBuilder()
                .addQueryParameter("access_id", surveyApiHelper.getAccessId())
                .build();
        String thirdPartyUserId = userDataManager.getThirdPartyUserId();

        //When third party user id is missing do not send http request
        if (thirdPartyUserId.isEmpty()) {
            throw new Exception("Missing third_party_user_id, cannot generate HTTP request");
        }

        final String jwt = buildJwt(thirdPartyUserId, getAppId());
        final HttpUrl finalUrl = httpUrl.newBuilder().addQueryParameter("jwt", jwt).build();

        return finalUrl;
    }

    /**
     * Signs a JWT with the "alg" HS256 and "typ" JWT header values and the third-party user id,
     * app id and platform 2 claims, using a key made from the bytes of the string that
     * surveyApiHelper returns.
     */
    private String buildJwt(final String thirdPartyUserId, final String appId) {
        SurveyApiHelper apiHelper = this.surveyApiHelper;
        String signKey = apiHelper.useSK(apiHelper.getSK());
        SecretKey secretKey = KeyUtils.a(signKey.getBytes());

        final String jwt = JwtFactory.a()
                .b(ALGORITHM_HEADER_PARAM, "HS256")
                .b(TYPE_HEADER_PARAM, "JWT")
                .a(THIRD_PARTY_USER_ID_JWT_CLAIM, thirdPartyUserId)
                .a(APP_ID_JWT_CLAIM, appId)
                .a(PLATFORM_JWT_CLAIM, Integer.valueOf(2))
                .a(secretKey, SignatureAlgorithm.HS256).a();

        return jwt;
    }

    /**
     * Success requires an OkHttp 2xx status plus a JSON body whose "errors" array is empty. A
     * non-2xx response is closed and returns false, while a missing array or unparsable body is
     * traced and also returns false.
     */
    @SuppressWarnings("squid:S1166")
    private boolean wasSuccessful(final Response response) {
        if (!response.isSuccessful()) {
            getTracer().trace("Error uploading survey metrics: " + response.code());
            response.close();

            return false;
        }

        try {
            final String message = response.body().string();
            final JSONObject jsonMessage = new JSONObject(message);
            final JSONArray errors = jsonMessage.getJSONArray("errors");

            if (errors.length() > 0) {
                for (int errorsIndex = 0; errorsIndex < errors.length(); ++errorsIndex) {
                    getTracer().trace("Error uploading survey metrics: " + errors.getString(errorsIndex));
                }
            } else {
                getTracer().trace("Successfully uploaded survey metrics.");
            }

            return errors.length() == 0;
        } catch (Exception exception) {
            TRACER.traceError(exception);
        }

        return false;
    }

    /**
     * Rejects action ids that have no upload key; uploadNotificationEvents already filters on the
     * same map before calling through here.
     */
    private String getKey(final int actionId) throws IllegalStateException {
        String notificationEventKey;

        if (EVENT_TYPE_KEYS.containsKey(actionId)) {
            notificationEventKey = EVENT_TYPE_KEYS.get(actionId);
        } else {
            // reject event types that have no upload key
            throw new IllegalStateException("Invalid Quinoa notification event type.");
        }

        return notificationEventKey;
    }

    /**
     * Package-private hooks, which can be overridden to substitute the endpoint, app id, user id,
     * client or tracer.
     */
    String getBaseUrl() {
        return QuinoaSettingsManager.getInstance().getSurveyMetricsEndpoint();
    }

    String getAppId() {
        return quinoaContext.getAppId();
    }

    String getUserId() {
        return userDataManager.getUserId();
    }

    OkHttpClient getOkHttpClient() {
        // newBuilder().build() gives a client that shares the singleton's connection pool and
        // configuration.
        final OkHttpClient okHttpClient = OkHttpSingleton.getInstance().getOkHttpClient().newBuilder().build();

        return okHttpClient;
    }

    Tracer getTracer() {
        return TRACER;
    }
}

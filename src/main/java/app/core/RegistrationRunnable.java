package app.core;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcelable;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

import java.util.Locale;

/**
 * Class to provide a runnable so that code can continue without waiting for this to be done
 *
 * <p>
 * This class is used to send the AdClient registration information to the server.
 * </p>
 */
public final class RegistrationRunnable implements Runnable
{
    /**
     * Instance of {@link AdClientFirebaseMessagingService} that created this runnable
     */
    private AdClientFirebaseMessagingService messagingService;

    /**
     * The unique device id
     */
    private String deviceUuid;

    /**
     * The registration code to send
     */
    private String registrationCode;

    /**
     * The job service to notify when done, may be null
     */
    private JobService jobService;

    /**
     * Contains state information for job execution
     */
    private Parcelable jobParameters;

    /**
     * Creates the runnable that sends the registration code to the server.
     *
     * @param messagingService The instance of {@link AdClientFirebaseMessagingService}
     * @param deviceUuid The unique device id
     * @param registrationCode The registration code
     * @param jobService The job service to notify when done, may be null
     * @param jobParameters Contains state information for job execution
     */
    public RegistrationRunnable(AdClientFirebaseMessagingService messagingService, String deviceUuid,
            String registrationCode, JobService jobService, Parcelable jobParameters)
    {
        this.messagingService = messagingService;
        this.deviceUuid = deviceUuid;
        this.registrationCode = registrationCode;
        this.jobService = jobService;
        this.jobParameters = jobParameters;
    }

    /**
     * The annotation only silences lint for the API 21 job classes and does not guard the calls at
     * runtime.
     */
    @TargetApi(21)
    @Override
    public final void run()
    {
        AppSession appSession = AppSession.getInstance();
        String clientRegistrationUrl =
                AppSession.getClientUrl() + "/clientlocation/register";
        // The unboxing throws NullPointerException when no USER_LEVEL value is stored, and the
        // cast fails if the value is not an Integer.
        int userLevel = (Integer) appSession.getOptions(true).getValue("USER_LEVEL");
        // Capacity 10 matches the ten fields put below.
        ContentValues contentValues = new ContentValues(10);
        contentValues.put("deviceUuid", deviceUuid);
        contentValues.put("advertiserId", appSession.advertisingId);
        contentValues.put("registrationCode", registrationCode);
        String os;
        // The QNX check comes first, so a device flagged as both QNX and Amazon reports
        // "android-bb".
        if (appSession.isQnx)
        {
            os = "android-bb";
        }
        else
        {
            if (appSession.isAmazon)
            {
                os = "android-kindle";
            }
            else
            {
                os = "android";
            }
        }
        contentValues.put("os", os);
        contentValues.put("osVersion", Integer.toString(Build.VERSION.SDK_INT));
        contentValues.put("appName", appSession.packageName);
        contentValues.put("appVersion", Integer.valueOf(appSession.versionCode));
        contentValues.put("adclientVersion", Integer.toString(AppSession.getApiVersion()));
        contentValues.put("languageCode", Locale.getDefault().getLanguage());
        contentValues.put("userLevel", String.valueOf(userLevel));
        // The call returns a status code synchronously, so this runnable blocks its thread until
        // the request ends.
        int statusCode = HttpRequest.requestStatusCode(clientRegistrationUrl, contentValues,
                10);
        // Only status 200 counts as success. Any other code, including other 2xx codes, is logged
        // as a failure and leaves the timestamp unchanged.
        boolean successful = (statusCode == 200);
        if (successful)
        {
            SharedPreferences.Editor prefsEdit =
                    AppSession.getPrefs(appSession.context).edit();
            prefsEdit.putLong("LAST_TIME_REG_ID_SENT", System.currentTimeMillis());
            prefsEdit.apply();
            Logger2.info("ACFirebaseMsgService", "AdClient " +
                    "registration id sent successfully!");
        }
        else
        {
            Logger2.error("ACFirebaseMsgService",
                    "Failed to send AdClient registration id! Error code: " + statusCode);
        }
        // The job is finished after both success and failure with no reschedule, so a failed send
        // is not retried by the scheduler. When jobService is set, jobParameters must be
        // JobParameters or the cast throws.
        if (jobService != null)
        {
            jobService.jobFinished((JobParameters)jobParameters, false);
        }
    }
}

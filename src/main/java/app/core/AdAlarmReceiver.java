package app.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nortetec.adclient.AdClientFirebaseMessagingService;

/**
 * The ad client's alarms. Request code 1 shows the stored messages that have come due; request
 * code 999 stands in for the periodic jobs where JobScheduler is missing (below Lollipop): it
 * runs their work and sets itself again 12 hours later.
 */
public final class AdAlarmReceiver extends BroadcastReceiver {
    private static final long PERIOD = 1000L * 60L * 60L * 12L;

    public static void scheduleAlarm(Context context, long triggerAtMillis, int requestCode, int typeCode) {
        Intent intent = new Intent(context, AdAlarmReceiver.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("typeCode", typeCode);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppSession.isInitialized()) {
            Logger2.error(PeriodicTasksScheduler.TAG, "Alarm received without AdClient being ready.");
            return;
        }
        final Context appContext = context.getApplicationContext();
        int requestCode = intent.getIntExtra("requestCode", 0);
        if (requestCode == 999) {
            int typeCode = intent.getIntExtra("typeCode", 0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new BannerUpdateTask(new AdBannerDownloader(), appContext, null, null).run();
                    TrackerQueue.uploadTracking(appContext, "banner_tracker", false);
                    AdMessageManager.showPendingMessages(appContext);
                }
            }).start();
            AdClientFirebaseMessagingService.getInstance().registerDefaultToken(appContext, null, null);
            AdClientFirebaseMessagingService.getInstance().registerAdclientToken(appContext, null, null);
            scheduleAlarm(appContext, System.currentTimeMillis() + PERIOD, 999, typeCode);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AdMessageManager.showPendingMessages(appContext);
                }
            }).start();
        }
    }
}

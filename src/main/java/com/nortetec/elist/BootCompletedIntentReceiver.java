/*
 * Reacts to two system broadcasts. After the app is replaced, it runs an update check on a new
 * thread, creating the shared InstanceHolder if none exists yet. After a reboot, it schedules the
 * periodic work and enables the caller ID receiver. Any other action is ignored.
 */
package com.nortetec.elist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortetec.elist.callerid.CallerIDBroadcastReceiver;

import app.core.InstanceHolder;
import app.core.Logger2;
import app.core.UpdateCheckTask;

public class BootCompletedIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        // A broadcast with no action is logged and dropped.
        if (intentAction == null) {
            Logger2.warn("BootCompletedReceiver", "Action==null!");
            return;
        }

        if (intentAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            // Client has just been updated.
            if (InstanceHolder.instance == null) {
                InstanceHolder.instance = new InstanceHolder();
            }
            UpdateCheckTask updateCheckTask = new UpdateCheckTask(InstanceHolder.instance, context);
            // onReceive runs on the main thread, so the check goes to its own thread.
            Thread updateCheckThread = new Thread(updateCheckTask);
            updateCheckThread.start();
        } else if (intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Device has just been rebooted.

            // Schedule periodic tasks.
            PeriodicTasksManager.schedulePeriodicTasks(context);

            CallerIDBroadcastReceiver.enableReceiver(context);
        }
    }
}

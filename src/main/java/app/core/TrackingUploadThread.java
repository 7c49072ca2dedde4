/*
 * Runs a fixed sequence of background maintenance steps on this thread: it waits for feature-flag
 * setup, starts helper threads, uploads four tracking tables from elist.db, cleans temporary
 * contacts, starts an update check, and sends a background ACTION_SEND intent. Helper threads go
 * into a shared list so that interrupt() can pass the interrupt on to them, and run() joins them
 * all before it ends. Most steps sit in their own try block, so a failure in one does not skip the
 * ones after it. An exception from feature-flag setup or from starting the activity falls to the
 * outer catch and is swallowed.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.nortetec.elist.PeriodicTasksManager;
import com.nortetec.elist.notifications.FCMBroadcastReceiver;

import java.util.ArrayList;

public final class TrackingUploadThread extends Thread
{
    private Context context;
    /**
     * Helper threads started by run(). interrupt() may read this list from another thread, so both
     * sides lock on the list itself while touching it.
     */
    private ArrayList<Thread> threads = new ArrayList<Thread>();

    public TrackingUploadThread(Context context)
    {
        this.context = context;
    }

    @Override
    public final void interrupt()
    {
        if (threads != null)
        {
            // The lock stops this loop from racing with the adds that run() makes at the same
            // time.
            synchronized (threads)
            {
                for (Thread thread : threads)
                {
                    if (thread != null)
                    {
                        thread.interrupt();
                    }
                }
            }
        }

        // Sets this thread's own flag. If run() is blocked in a join, that join throws
        // InterruptedException, which is caught, and run() carries on.
        super.interrupt();
    }

    @Override
    public final void run()
    {
        // The thread was built without a Runnable, so Thread.run() does nothing here.
        super.run();

        try
        {
            Thread initSettings = FeatureFlags.initialize(this.context);
            try
            {
                // Later steps start only after flag setup ends. An interrupt cuts the wait short,
                // and the steps run anyway.
                initSettings.join();
            }
            catch (InterruptedException ex2) {}

            try
            {
                // The returned thread is recorded so it is interrupted and joined along with the
                // others.
                Thread fcmThread = FCMBroadcastReceiver.runInBackground(this.context.getApplicationContext());
                synchronized (threads)
                {
                    threads.add(fcmThread);
                }
            }
            catch (Exception e2) {}

            // Upload tracking for table view. The result is ignored.
            try
            {
                TrackerUploader.uploadTracking(this.context, "elist.db", "view_tracker");
            }
            catch (Exception ex2){}

            // Upload tracking for table smartlist.
            try
            {
                // A false result and a thrown exception are logged apart. Only the exception path
                // logs the exception itself.
                boolean success = TrackerUploader.uploadTracking(this.context, "elist.db", "smartlist_tracker");
                if(success)
                {
                    Logger2.info(PeriodicTasksManager.logTag, "Uploaded tracking for smartlist successfully.");
                }
                else
                {
                    Logger2.error(PeriodicTasksManager.logTag, "Error uploading tracking for smartlist.");
                }
            }
            catch (Exception e)
            {
                Logger2.logException(PeriodicTasksManager.logTag, "Exception uploading tracking for smartlist.", e);
            }

            // Upload tracking for table classifieds.
            try
            {
                boolean success = TrackerUploader.uploadTracking(this.context, "elist.db", "classifieds_tracker");
                if(success)
                {
                    Logger2.info(PeriodicTasksManager.logTag, "Uploaded tracking for table classifieds successfully.");
                }
                else
                {
                    Logger2.error(PeriodicTasksManager.logTag, "Error uploading tracking for table classifieds.");
                }
            }
            catch (Exception e)
            {
                Logger2.logException(PeriodicTasksManager.logTag, "Exception uploading tracking for table classifieds.", e);
            }

            // Upload tracking for table smartpages.
            try
            {
                boolean success = TrackerUploader.uploadTracking(this.context, "elist.db", "smartpages_tracker");
                if(success)
                {
                    Logger2.info(PeriodicTasksManager.logTag, "Uploaded tracking for table smartpages successfully.");
                }
                else
                {
                    Logger2.error(PeriodicTasksManager.logTag, "Error uploading tracking for table smartpages.");
                }
            }
            catch (Exception e)
            {
                Logger2.logException(PeriodicTasksManager.logTag, "Exception uploading tracking for table smartpages.", e);
            }

            // Upload tracking for table notifications.
            try
            {
                boolean success = TrackerUploader.uploadTracking(this.context, "elist.db", "notifications_tracker");
                if(success)
                {
                    Logger2.info(PeriodicTasksManager.logTag, "Uploaded tracking for table notifications successfully.");
                }
                else
                {
                    Logger2.error(PeriodicTasksManager.logTag, "Error uploading tracking for table notifications. hair");
                }
            }
            catch (Exception e)
            {
                Logger2.logException(PeriodicTasksManager.logTag, "Error uploading tracking for table notifications. here", e);
            }

            // Pass whether caller ID or its temporary contacts are turned off.
            try
            {
                SharedPreferences preferences  = this.context.getSharedPreferences("smartlistOptions", Context.MODE_PRIVATE);
                boolean            callerIdEnabled       = preferences.getBoolean("CallerIDEnable", true);
                boolean            callerIdAddTempContact    = preferences.getBoolean("CallerIDAddTempContact", true);
                
                // Passes true when either preference is off. Both default to true, so missing
                // preferences give false. For example, CallerIDEnable true and
                // CallerIDAddTempContact false give true.
                ContactWriter.cleanTemporaryContactEntries(this.context, !callerIdEnabled || !callerIdAddTempContact);
            }
            catch(Exception e)
            {
            
            }

            // Run the update task on its own thread.
            try
            {
                // Creates the shared instance the first time it is needed, and reuses it on later
                // runs.
                if (InstanceHolder.instance == null)
                {
                    InstanceHolder.instance = new InstanceHolder();
                }
                // Runs the update check on a separate thread so the rest of this sequence does not
                // wait for it. The final join loop waits for it instead.
                Thread activationDataDownloader = new Thread(new UpdateCheckTask(InstanceHolder.instance, this.context));
                activationDataDownloader.start();
                synchronized (threads)
                {
                    threads.add(activationDataDownloader);
                }
            }
            catch (Exception ex){}

            Intent intent = new Intent(Intent.ACTION_SEND);
            // These extras mark the request as a background one with action code 2 for whichever
            // activity receives it.
            intent.putExtra("BACKGROUND", true);
            intent.putExtra("ACTION", 2);
            this.context.startActivity(intent);

        }
        catch(Exception ex)
        {
        }

        // Nothing is added to the list past this point. Each join that is interrupted throws and
        // clears the flag, so the next thread in the list is still joined.
        if (threads != null)
        {
            for (Thread thread : threads)
            {
                if (thread != null)
                {
                    try
                    {
                        thread.join();
                    }
                    catch (InterruptedException ex2) {}
                }
            }
        }
    }
}

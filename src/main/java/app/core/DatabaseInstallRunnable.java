/*
 * Wraps a call to DatabaseInstaller.Prompt.show for the stored activity, with argument 9, in a
 * Runnable so it can run later.
 */
package app.core;

import com.nortetec.elist.main.MainActivity;

public final class DatabaseInstallRunnable
    implements Runnable
{
    private MainActivity activity;

    public DatabaseInstallRunnable(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final void run()
    {
        DatabaseInstaller.Prompt.show(activity, 9);
    }
}

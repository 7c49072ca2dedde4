package app.core;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.lang.reflect.Field;

import stubs.tools.Harness;

/**
 * The app under Robolectric (named in robolectric.properties): does the part of the host that
 * Robolectric leaves out before SmartListApp.onCreate runs. WorkManager gets initialised (its
 * InitializationProvider never runs here), with workers run directly on WorkManager's own thread;
 * the app's servers are the stub server, reached through the harness's URL handlers.
 * Robolectric makes a new Application for each test in the same class loader, where a device
 * would start a new process, so the once-per-process state is made new here.
 */
public class TestSmartListApp extends SmartListApp {

    @Override
    public void onCreate() {
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run)
                .setJobSchedulerJobIdRange(getWorkManagerConfiguration().getMinJobSchedulerId(),
                        getWorkManagerConfiguration().getMaxJobSchedulerId()).build();
        try {
            WorkManager.initialize(this, configuration);
        } catch (IllegalStateException initialisedForAnEarlierTest) {
            WorkManagerImpl.setDelegate(new WorkManagerImpl(this, configuration,
                    new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        }
        AppSession.instance = null;
        MagazineHeaderLoader.instance = null;
        try {   // the OpenUDID, the location catalogue, the cache folder and the ad client of the earlier test's app
            Field ready = DeviceInfo.class.getDeclaredField("ready");
            ready.setAccessible(true);
            ready.set(null, false);
            for (Field f : new Field[] {DatabaseCache.class.getDeclaredField("sInstance"), FileCache.class.getDeclaredField("cacheDir"),
                    SmartListApp.class.getDeclaredField("adClient")}) {
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Harness.start();
        super.onCreate();
    }

    /** A device never calls onTerminate (an emulated-process hook); Robolectric calls it after each test. */
    @Override
    public void onTerminate() {
    }
}

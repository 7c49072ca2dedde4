package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortetec.elist.main.MainActivity;

/**
 * Opens the main screen from another screen or dialog.
 */
public final class MainActivityHelper {

    private MainActivityHelper() {
    }

    /**
     * extras may be null; with newTask the main screen starts a fresh task.
     */
    public static void open(Activity activity, Bundle extras, boolean newTask) {
        Intent intent = new Intent(activity, MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
    }
}

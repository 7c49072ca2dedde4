package app.core;

import android.content.Context;
import android.widget.Toast;

/**
 * Developer reports: shows a collected result to the developer and writes it to the log.
 */
public final class DebugTools {

    private DebugTools() {
    }

    public static final class Report {

        private Report() {
        }

        public static void show(Context context, String text) {
            Logger2.info("Report", text);
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}

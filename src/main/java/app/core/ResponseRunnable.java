package app.core;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs after HttpFetchTask: a new section body (not empty, not an HTML error page) is cached to
 * files/cache/magazine/&lt;section&gt;.json and parsed into the section; then the load dialog is
 * closed and the callback told, whatever the outcome.
 */
final class ResponseRunnable implements Runnable {
    private HttpFetchTask task;
    private String body;

    ResponseRunnable(HttpFetchTask task, String body) {
        this.task = task;
        this.body = body;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(body) && !body.startsWith("<html>")) {
            task.parent.json = body;
            task.parent.parseJson(task.context, null, task.allowCache);
            File cacheFile = FileCache.cacheFile(task.context, "/magazine/" + task.parent.spec.name + ".json");
            FileOutputStream out = null;
            try {
                cacheFile.getParentFile().mkdirs();
                out = new FileOutputStream(cacheFile);
                out.write(body.getBytes("UTF-8"));
                // the lookups read the new file again instead of the result remembered for the old one
                task.parent.lastKey = null;
            } catch (Exception e) {
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
        if (task.callback != null) {
            task.callback.update();
        }
    }
}

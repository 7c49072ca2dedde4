/*
 * Fetches header JSON from a URL with a 60-second timeout and keeps the body only on a 200 reply.
 * When an etag is stored it is sent in an IF_NONE_MATCH header. A non-empty body that does not
 * start with "<html>" is used: the check time is saved to magazine_prefs, the loader gets the text
 * and parses it, and a copy is written to the header.json cache file. Completion is always
 * reported, either by posting CacheRefreshTask to the handler or, with no handler, by calling the
 * callback directly on this thread.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

final class HeaderDownloader implements Runnable {
    final UpdateCallback callback;
    private Context context;
    private Handler handler;
    private String url;
    private MagazineHeaderLoader owner;
    private String etag;

    HeaderDownloader(
            MagazineHeaderLoader loader, String url, String etag, Context context, Handler handler, UpdateCallback callback) {
        this.owner = loader;
        this.url = url;
        this.etag = etag;
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings({"TryFinallyCanBeTryWithResources"})
    public final void run() {
        String headerServerResponse = null;
        HttpRequest2 request = new HttpRequest2(url);
        try {
            request.timeoutSeconds = 60;
            request.readResponse = true;
            if (!TextUtils.isEmpty(etag)) {
                request.headers.put("IF_NONE_MATCH", etag);
            }
            // Any other status leaves the response null, so preferences, loader state and the
            // cache file stay as they were.
            if (200 == request.execute()) {
                headerServerResponse = request.getResponseBody();
            }
        } catch (Exception e) {
        } finally {
            // Network or read failures are swallowed, the connection is closed in every case, and
            // completion is still reported below.
            request.disconnect();
        }

        if (!TextUtils.isEmpty(headerServerResponse) && !headerServerResponse.startsWith("<html>")) {
            SharedPreferences.Editor editor = context.getSharedPreferences("magazine_prefs", Context.MODE_PRIVATE).edit();
            editor.putLong("last_time_checked_for_new_header_json", System.currentTimeMillis());
            editor.apply();
            owner.headerJson = headerServerResponse;
            owner.parseHeader(context);
            FileOutputStream outputStream = null;
            File headerFile = FileCache.cacheFile(context, "/magazine/header.json");
            try {
                // Creates the magazine cache folder if needed. Write failures are ignored, since
                // the header has already been parsed into the loader.
                headerFile.getParentFile().mkdirs();
                outputStream = new FileOutputStream(headerFile);
                outputStream.write(headerServerResponse.getBytes());
                outputStream.flush();
            } catch (Exception e) {

            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {

                    }
                }
            }

        }
        if (handler != null) {
            handler.post(new CacheRefreshTask(this));
        } else {
            this.callback.update();
        }
    }
}

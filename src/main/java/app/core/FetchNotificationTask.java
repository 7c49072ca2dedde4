/*
 * Downloads a URL on whichever thread runs it, with a 60-second timeout. A non-empty body with
 * status 200 goes to the shared MagazineHeaderLoader, through a PullNotificationTask built from
 * the listener, context and body and passed to refreshHeader. Any exception or other status leaves
 * the body null, and nothing is passed on.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import com.nortetec.elist.notifications.PullNotificationWorker;

public final class FetchNotificationTask implements Runnable {
    private Context context;
    private PullNotificationWorker.PullNotificationFetcher listener;
    private String url;

    public FetchNotificationTask(PullNotificationWorker.PullNotificationFetcher listener, String url, Context context) {
        super();
        this.listener = listener;
        this.url = url;
        this.context = context;
    }

    @Override
    public final void run() {
        String body = null;
        HttpRequest2 request = new HttpRequest2(this.url);
        try {
            request.timeoutSeconds = 60;
            request.readResponse = true;
            if(request.execute() == 200) {
                body = request.getResponseBody();
            }
        }
        catch(Exception e) {
            body = null;
        }
        finally {
            // Runs on success and on failure alike, so the connection is released either way.
            request.disconnect();
        }

        if(!TextUtils.isEmpty(body)) {
            PullNotificationWorker.PullNotificationFetcher listener = this.listener;
            Context context = this.context;
            // The loader is a lazily created singleton built from the application context.
            if(MagazineHeaderLoader.instance == null && context != null) {
                MagazineHeaderLoader.instance = new MagazineHeaderLoader(context.getApplicationContext());
            }
            MagazineHeaderLoader.instance.refreshHeader(context, true, new PullNotificationTask(listener, context, body));
        }
    }
}

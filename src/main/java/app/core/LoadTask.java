package app.core;

import android.content.Context;
import android.os.AsyncTask;

import java.net.URL;

/**
 * A link clicked in a SmartlistWebView: off the main thread it looks up where the link redirects
 * to, then on the main thread it loads the target in the view or hands it to another app
 * (SmartlistWebViewClient.loadOrLaunch).
 */
final class LoadTask extends AsyncTask {
    private Context context;
    private URL url;
    private PageLoadState state;

    LoadTask(Context context, URL url, PageLoadState state) {
        this.context = context;
        this.url = url;
        this.state = state;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String location = HttpRequest.getRedirectLocation(url.toString());
        return location != null ? location : url.toString();
    }

    @Override
    protected final void onPostExecute(Object result) {
        SmartlistWebViewClient.loadOrLaunch(state.view, (String) result);
    }
}

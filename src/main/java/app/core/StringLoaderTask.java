/*
 * Resolves where a URL redirects on a background thread and, when a location comes back, opens it
 * through the AppSession with the stored context.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;

final class StringLoaderTask extends AsyncTask
{

    private AppSession callback;
    private Context context;


    StringLoaderTask(AppSession session, Context caller)
    {
        this.callback = session;
        this.context  = caller;
    }


    @Override
    protected final Object doInBackground(Object[] args)
    {
        // execute(url) hands over an Object[], so the url is cast on its own.
        return HttpRequest.getRedirectLocation((String) args[0]);
    }


    @Override
    protected final void onPostExecute(Object result)
    {
        String page = (String) result;
        // A null result opens nothing.
        if (page != null)
            this.callback.openUrl(this.context, page);
    }
}

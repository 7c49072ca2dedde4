/*
 * Fetches a URL with a 60-second timeout and asks for the response body, sending the stored etag
 * when there is one. The body, or null, goes to a ResponseRunnable that also receives this task
 * and so can reach its fields.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

final class HttpFetchTask implements Runnable {
	
	final MagazineSection parent;
	private String url;
	private String etag;
	final Context context;
	final boolean allowCache;
	final BaseActivity2 activity;
	final ProgressDialog progressDialog;
	final UpdateCallback callback;
	
	HttpFetchTask(MagazineSection parent, String url, String etag, Context context, boolean allowCache, BaseActivity2 activity, ProgressDialog progressDialog, UpdateCallback callback) {
		this.parent = parent;
		this.url = url;
		this.etag = etag;
		this.context = context;
		this.allowCache = allowCache;
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		String responseBody = null;
		HttpRequest2 request = new HttpRequest2(url);
		try {
			request.timeoutSeconds = 60;
			request.readResponse = true;
			// The etag header is added only when the etag is non-null and non-empty.
			if (!TextUtils.isEmpty(etag)) {
				String etagValue = etag;
				request.headers.put("IF_NONE_MATCH", etagValue);
			}
			// Only status 200 yields a body. Any other status or any exception leaves it null, and
			// the finally block closes the connection in every case.
			if (request.execute() == 200) {
				responseBody = request.getResponseBody();
			}
		} catch (Exception e) {
			responseBody = null;
		} finally {
			request.disconnect();
		}
		
		Runnable runnable = new ResponseRunnable(this, responseBody);
		// With an activity, the result is delivered on that activity's UI thread; otherwise it
		// runs on the calling thread.
		if (activity != null) {
			activity.runOnUiThread(runnable);	
		} else {
			runnable.run();
		}
	}
}

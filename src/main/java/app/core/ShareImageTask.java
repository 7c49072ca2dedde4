/*
 * Shares a remote image. doInBackground downloads the url through Glide into a local file.
 * onPostExecute, on the main thread, exposes that file through FileProvider and builds a share
 * intent with the subject and text. It then grants read access to each app that can take the
 * intent, opens a chooser and reports the share. If the download fails or times out, the result is
 * null and nothing is shared.
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ShareImageTask extends AsyncTask
{
	private String subject;
	private String text;
	private String title;
	private String url;
	private BaseActivity2 appContext;
	
	@Override
	protected final Object doInBackground(final Object... params)
	{
		return downloadFile();

    }

	@Override
	protected final void onPostExecute(Object result)
	{
		File result2 = (File) result;
		if (result2 != null)
		{
			String mimeType = "image/*";
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (extension != null && !extension.isEmpty())
			{
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(extension);
			}
			else
			{
				extension = "jpg";
			}

			// The authority is the package name plus ".fileprovider" and must match a provider
			// declared for the app. The last argument sets the shared name, e.g. title "Sale" with
			// "png" gives "smartlist_Sale.png".
			Uri uri = FileProvider.getUriForFile(this.appContext, this.appContext.getPackageName() + ".fileprovider", result2, String.format("smartlist_%s.%s", this.title, extension));
			
			Activity activityInstance = this.appContext;
			
	        if (activityInstance == null) {
	            throw new java.lang.NullPointerException();
	        } // end if
	        Context launchingContext = activityInstance;
	        ShareCompat.IntentBuilder builder = new ShareCompat.IntentBuilder(launchingContext);
	        // mimeType is already a full MIME type; fall back to any image when the extension is unknown
	        String type = (mimeType != null) ? mimeType : "image/*";
	        builder.setType(type).setSubject(this.subject).setText(this.text);
	        builder.addStream(uri);
	        builder.setChooserTitle("Share Ad");
	        builder.getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        PackageManager packageManager = appContext.getPackageManager();
	        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(builder.getIntent(), PackageManager.MATCH_DEFAULT_ONLY);

            // Each package that can receive the intent gets an explicit read grant on the uri, in
            // addition to the flag set on the intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
	        launchingContext.startActivity(Intent.createChooser(builder.getIntent(), "Share Ad"));
	        FeatureFlags.sendEventFull(this.appContext, "Notification", "Shared", this.title, 0L, this.subject, null);
		}
	}
	public ShareImageTask(BaseActivity2 appContext_, String url_, String subject_, String text_, String title_) {
        appContext = appContext_;
        url = url_;
        subject = subject_;
        text = text_;
        title = title_;
    }
	 private File downloadFile() {
	        File target = null;
	        try {
	            // Integer.MIN_VALUE for both sizes is Glide's original-size request. get waits at
	            // most 15 seconds, and any failure, including that timeout, is logged and yields
	            // null.
	            target = Glide.with(appContext)
	                    .asFile().load(url)
	                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
	                    .get(15, TimeUnit.SECONDS);
	        } catch (Exception ex) {
	            Logger2.log("SHARE", "Sharing " + url + " failed", ex);
	        }
	        return target;
	    }
}

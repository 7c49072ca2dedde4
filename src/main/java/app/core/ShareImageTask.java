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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Downloads the image at url in the background, then on the UI thread offers it to other apps
 * through a share chooser with subject and text attached.
 */
public final class ShareImageTask extends AsyncTask
{
	private String subject;
	private String text;
	private String title;
	private String url;
	private AppContext appContext;
	
	@Override
	protected final Object doInBackground(final Object... params)
	{
		// Yields null when the download fails or runs past 15 seconds; onPostExecute then does
		// nothing.
		return downloadFile();

    }

	@Override
	protected final void onPostExecute(Object result)
	{
		File result2 = (File) result;
		if (result2 != null)
		{
			String mimeType = "image/*";
			// When an extension is found, the MIME type is looked up from it; that lookup can
			// return null, which is handled when the intent type is set.
			String extension = MimeTypeMap.getFileExtensionFromUrl(url);
			if (extension != null)
			{
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				mimeType = mime.getMimeTypeFromExtension(extension);
			}
			else
			{
				extension = "jpg";
			}

			// The file is exposed as a content uri under this package's ".fileprovider" authority,
			// named after title and extension.
			Uri uri = FileUriHelper.buildFileUri(this.appContext, this.appContext.getPackageName() + ".fileprovider", result2, String.format("smartlist_%s.%s", this.title, extension));
			
			Activity activityInstance = this.appContext;
			
	        if (activityInstance == null) {
	            throw new java.lang.NullPointerException();
	        } // end if
	        Context launchingContext = activityInstance;
	        ComponentName launchingComponent = activityInstance.getComponentName();
	        ShareIntentBuilder builder = new ShareIntentBuilder(launchingContext, launchingComponent);
	        // mimeType is already a full MIME type; fall back to any image when the extension is unknown
	        String type = (mimeType != null) ? mimeType : "image/*";
	        builder.intent.setType(type).putExtra("android.intent.extra.SUBJECT", this.subject).putExtra("android.intent.extra.TEXT", (CharSequence) this.text);
	        
	        // A stream already on the intent is moved into the stream list, so the new file is
	        // shared next to it rather than replacing it.
	        Uri extraStream0 = (Uri) builder.intent.getParcelableExtra("android.intent.extra.STREAM");
	        if ((builder.streams != null) || (extraStream0 != null)) {
	            ArrayList<Uri> streams = builder.streams;
	            if (streams == null) {
	                streams = new ArrayList<android.net.Uri>();
	                builder.streams = streams;
	            } // end if
	            if (extraStream0 != null) {
	                builder.intent.removeExtra("android.intent.extra.STREAM");
	                streams.add(extraStream0);
	            } // end if
	            streams.add(uri);
	        } else {
	            // With a single stream, the action must be ACTION_SEND and the uri travels in
	            // EXTRA_STREAM.
	            if (!android.content.Intent.ACTION_SEND.equals(builder.intent.getAction())) {
	                builder.intent.setAction(Intent.ACTION_SEND);
	            } // end if
	            builder.streams = null;
	            builder.intent.putExtra("android.intent.extra.STREAM", uri);
	        } // end if
	        builder.chooserTitle = "Share Ad";
	        builder.getIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        PackageManager packageManager = appContext.getPackageManager();
	        // Each activity that can handle the intent also gets an explicit read grant on the
	        // uri, since the chooser may pass it to any of them.
	        List<ResolveInfo> resInfoList = packageManager.queryIntentActivities(builder.getIntent(), PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                appContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
	        builder.context.startActivity(Intent.createChooser(builder.getIntent(), builder.chooserTitle));
	        // The share is recorded once the chooser has been started.
	        FeatureFlags.sendEventFull(this.appContext, "Notification", "Shared", this.title, 0L, this.subject, null);
		}
	}
	public ShareImageTask(AppContext appContext_, String url_, String subject_, String text_, String title_) {
        appContext = appContext_;
        url = url_;
        subject = subject_;
        text = text_;
        title = title_;
    }
	 /**
	  * Waits at most 15 seconds. Any exception, including the timeout, is logged and the result is
	  * null.
	  */
	 private File downloadFile() {
	        File target = null;
	        try {
	            target = ImageLoader2.with(appContext)
	                    .load(url)
	                    .submit(Integer.MIN_VALUE, Integer.MIN_VALUE)
	                    .get(15, TimeUnit.SECONDS);
	        } catch (Exception ex) {
	            Logger2.log("SHARE", "Sharing " + url + " failed", ex);
	        }
	        return target;
	    }
}

/*
 * Background task that shares an ad from the message details screen. It downloads the ad image
 * with Glide off the main thread and then opens a share chooser. With an image, the chooser gets a
 * JPEG stream through the app's FileProvider together with subject and text. Without one, it falls
 * back to a plain-text share, but only when the subject is non-empty.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import com.nortetec.adclient.MessageDetailsActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

public final class ShareAdTask extends AsyncTask {
    private final MessageDetailsActivity activity;
    private final String imageUrl;
    private final String subject;
    private final String message;
    private final String footer;
    private final long adId;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadImage();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        File imageFile = (File)obj;
        // When the download failed and the subject is empty, nothing is shared at all.
        if (imageFile == null && !TextUtils.isEmpty(this.subject)) {
            Intent textShare = new Intent("android.intent.action.SEND");
            textShare.setType("text/plain");
            textShare.putExtra("android.intent.extra.SUBJECT", this.subject);
            // The body is a fixed lead-in, the subject with "!", the message and the footer,
            // separated by blank lines.
            String body = String.format("Look what I got in my Notifications!\n\n%s", this.subject) + "!\n\n" + this.message + "\n\n" + this.footer;

            textShare.putExtra("android.intent.extra.TEXT", body);

            this.activity.startActivity(Intent.createChooser(textShare, "Share Ad"));
        }
        if (imageFile == null) {
            return;
        }

        // The authority is the package name plus ".fileprovider"; it must match a declared
        // provider, or getUriForFile throws.
        Uri bmpUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", imageFile);
        Intent share = new Intent("android.intent.action.SEND");
        share.setType(new StringBuilder("image/").append("jpeg").toString());
        share.putExtra("android.intent.extra.SUBJECT", this.subject);

        String body = String.format("Look what I got in my Notifications!\n\n%s", this.subject) + "!\n\n" + this.message + "\n\n" + this.footer;

        share.putExtra("android.intent.extra.TEXT", body);
        // Shares the provider URI of the downloaded image file as is.
        share.putExtra("android.intent.extra.STREAM", bmpUri);

        this.activity.startActivity(Intent.createChooser(share, "Share Ad"));
    }

    public ShareAdTask(MessageDetailsActivity activity, String imageUrl, String subject, String message, String footer, long adId) {
        this.activity = activity;
        this.imageUrl = imageUrl;
        this.subject = subject;
        this.message = message;
        this.footer = footer;
        this.adId = adId;
    }

    private File loadImage() {
        try {
            // Blocks for up to 15 seconds waiting for the cached file. Any failure or timeout is
            // logged and becomes null, which onPostExecute treats as no image.
            return (File) Glide.with(this.activity).downloadOnly().load(this.imageUrl).submit(65, 350).get(15, TimeUnit.SECONDS);
        } catch(Exception e) {
            Logger2.error("SHARE", "Sharing " + this.imageUrl + " failed", e);
            return null;
        }

    }
}

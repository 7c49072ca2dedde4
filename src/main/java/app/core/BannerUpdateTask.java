package app.core;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nortetec.adclient.UpdateAdsJobService;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Banner update (job 3): fetches the banner index (sending the etag of the last one), keeps it in
 * files/banners/infonew.json, downloads the image files it names that are missing, then records
 * LAST_TIME_BANNER_UPDATE so the controllers read the new ads. A service, when given, is told the
 * job is done.
 */
public final class BannerUpdateTask implements Runnable {
    private AdBannerDownloader downloader;
    private Context context;
    private UpdateAdsJobService service;
    private JobParameters params;

    public BannerUpdateTask(AdBannerDownloader downloader, Context context, UpdateAdsJobService service, JobParameters params) {
        this.downloader = downloader;
        this.context = context;
        this.service = service;
        this.params = params;
    }

    @Override
    public final void run() {
        SharedPreferences prefs = AppSession.getPrefs(context);
        boolean updated = false;
        try {
            String etag = prefs.getString("BANNER_ETAG", "");
            String body = AdBannerDownloader.downloadBanners(context, etag);
            if ("HTTP_NOT_MODIFIED".equals(body)) {
                updated = true;
            } else if (!TextUtils.isEmpty(body)) {
                JSONObject index = new JSONObject(body);
                File dir = AbstractBannerController.bannerDir(context);
                dir.mkdirs();
                ArrayList<String> names = new BannerAdLoader(context, null).imageFiles(index);
                for (String name : new HtmlBannerController(context, null).imageFiles(index)) {
                    if (!names.contains(name)) names.add(name);
                }
                ArrayList<String> categories = (ArrayList<String>) AppSession.getInstance().getOptions(true).getValue("CATEGORY_ARRAY");
                if (AdBannerDownloader.downloadMissingBanners(index.optString("baseUrl", ""), names, dir,
                        categories != null ? categories : new ArrayList<String>())) {
                    FileOutputStream out = new FileOutputStream(AbstractBannerController.indexFile(context));
                    try {
                        out.write(body.getBytes("UTF-8"));
                    } finally {
                        out.close();
                    }
                    prefs.edit().putString("BANNER_ETAG", index.optString("eTag", "")).apply();
                    updated = true;
                }
            }
        } catch (Exception e) {
            Logger2.error("AdClientInfoDownloader", "Banner update failed: " + e);
        }
        if (updated) {
            prefs.edit().putLong("LAST_TIME_BANNER_UPDATE", System.currentTimeMillis()).apply();
        }
        if (service != null) {
            service.jobFinished(params, false);
        }
    }
}

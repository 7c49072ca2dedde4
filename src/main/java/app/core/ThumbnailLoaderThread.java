/*
 * Thread that preloads through Glide the front cover image of each issue in the filter view's
 * magazine, at the given size.
 */
package app.core;

import com.bumptech.glide.Glide;

import android.content.res.Resources;

import java.util.ArrayList;

final class ThumbnailLoaderThread extends Thread {
    private FilterView owner;
    private int width;
    private int height;

    ThumbnailLoaderThread( FilterView filterView, int width, int height) {
        super();
        this.owner = filterView;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        super.run();
        Resources resources;
        if (owner.getContext() != null) {
            resources = owner.getContext().getResources();
            // Iterates over a copy, so changes to items elsewhere during the loop do not disturb
            // it.
            for (MagazineIssue entry : new ArrayList<>(this.owner.magazine.items)) {
                // Issues without a front page are skipped, and a zero width or height skips every
                // issue.
                if (!(this.width == 0 || this.height == 0 || entry.frontPage == null)) {
                    String url = entry.frontPage.buildUrl("png", this.height, this.width);
                    // The URL uses raw pixels, while preload receives the sizes divided by display
                    // density and rounded: height 300 at density 2 becomes 150.
                    Glide.with(owner.getContext()).load(url).preload(Math.round(((float) this.height) / resources.getDisplayMetrics().density), Math.round(((float) this.width) / resources.getDisplayMetrics().density));
                }
            }
        }
    }
}

package app.core;

import android.graphics.Color;
import android.view.View;

final class AddLoadingViewTask implements Runnable {
    private PeriodicPoller holder;

    AddLoadingViewTask(PeriodicPoller holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            // Builds the fading view from the holder's size and style.
            this.holder.fadingView = new FadingView(this.holder.view.getContext(), this.holder.widthPx, this.holder.heightPx, this.holder.mode);
            this.holder.fadingView.bannerController = AppSession.getInstance().getBannerController();
            this.holder.fadingView.setClickable(false);
            this.holder.fadingView.setVisibility(View.VISIBLE);
            this.holder.fadingView.update(true, this.holder.position, this.holder.getViewIds());
            // The pending index is consumed by update once and then reset to -1.
            this.holder.position = -1;
            this.holder.schedule(this.holder.running, this.holder.interval);
            this.holder.fadingView.setBackgroundColor(Color.TRANSPARENT);
            // The view is added to the container only after setup. A failure before this leaves
            // holder.fadingView set but not added, and the exception is swallowed.
            this.holder.view.addView(this.holder.fadingView);
        } catch (Exception ignored) {
        }
    }
}

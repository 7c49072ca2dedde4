package app.core;

import android.graphics.Color;
import android.view.View;

final class AddLoadingViewTask implements Runnable {
    private BaseView.TaskState holder;

    AddLoadingViewTask(BaseView.TaskState holder) {
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            // Builds the fading view from the holder's size and style.
            this.holder.view = new FadingView(this.holder.container.getContext(), this.holder.widthPx, this.holder.heightPx, this.holder.style);
            this.holder.view.bannerController = AppSession.getInstance().getBannerController();
            this.holder.view.setClickable(false);
            this.holder.view.setVisibility(View.VISIBLE);
            this.holder.view.fadeIn(true, this.holder.pendingIndex, this.holder.getSize());
            // The pending index is consumed by fadeIn once and then reset to -1.
            this.holder.pendingIndex = -1;
            this.holder.bindAndShow(this.holder.pending, this.holder.callback);
            this.holder.view.setBackgroundColor(Color.TRANSPARENT);
            // The view is added to the container only after setup. A failure before this leaves
            // holder.view set but not added, and the exception is swallowed.
            this.holder.container.addView(this.holder.view);
        } catch (Exception ignored) {
        }
    }
}

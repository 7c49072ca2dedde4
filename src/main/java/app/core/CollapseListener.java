package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides a row's menu once its closing reveal animation has ended.
 */
final class CollapseListener extends AnimatorListenerAdapter {
    private DatabaseAdapter.DatabaseItemViewHolder holder;

    CollapseListener(DatabaseAdapter.DatabaseItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.holder.menuLayout.setVisibility(View.GONE);
    }
}

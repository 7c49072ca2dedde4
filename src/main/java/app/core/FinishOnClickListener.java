/*
 * Click handler that closes the given StatisticsActivity by calling finish().
 */
package app.core;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
    private StatisticsActivity activity;

    FinishOnClickListener(StatisticsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}

package app.core;

import android.os.Handler;

final class DelayedStartListener implements Callbacks.Callback {
    final ListFragment host;

    DelayedStartListener(ListFragment listFragment) {
        this.host = listFragment;
    }

    @Override
    public final void onStart() {
        // The no-argument Handler needs a Looper on the calling thread; ShowItemRunnable runs 500
        // ms later.
        new Handler().postDelayed(new ShowItemRunnable(this), 500L);
    }


}

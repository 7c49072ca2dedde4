package app.core;

import android.view.View;

import com.nortetec.elist.viewscreen.ViewActivity;

/**
 * The index is read from indexHolder when clicked, not when the listener is created. Its value
 * must be an Integer for the cast.
 */
final class ActivityClickListener implements View.OnClickListener {

    private MagazineAdHolder presenter;
    private ContactInfoAdapter activityHolder;
    private MagazineSection entry;
    private ValueHolder indexHolder;
    private PhoneContact listener;

    ActivityClickListener(MagazineAdHolder presenter,
                          ContactInfoAdapter activityHolder,
                          MagazineSection entry,
                          ValueHolder indexHolder,
                          PhoneContact listener) {
        this.presenter = presenter;
        this.activityHolder = activityHolder;
        this.entry = entry;
        this.indexHolder = indexHolder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        MagazineAdHolder.launchEntry(
            activityHolder.activity,
            entry.spec.id,
            entry.spec == null ? "" : entry.spec.label,
            (Integer) indexHolder.value,
            listener);
    }
}

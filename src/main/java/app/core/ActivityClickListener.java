package app.core;

import android.view.View;

import com.nortetec.elist.viewscreen.ViewActivity;

/**
 * The index is read from indexHolder when clicked, not when the listener is created. Its second
 * value must be an Integer for the cast.
 */
final class ActivityClickListener implements View.OnClickListener {

    private MagazineAdHolder presenter;
    private ContactInfoAdapter activityHolder;
    private MagazineSection entry;
    private Triple indexHolder;
    private ContactHolder listener;

    ActivityClickListener(MagazineAdHolder presenter,
                          ContactInfoAdapter activityHolder,
                          MagazineSection entry,
                          Triple indexHolder,
                          ContactHolder listener) {
        this.presenter = presenter;
        this.activityHolder = activityHolder;
        this.entry = entry;
        this.indexHolder = indexHolder;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        MagazineAdHolder.openMagazineSection(
            activityHolder.activity,
            entry.spec.type,
            entry.spec == null ? "" : entry.spec.name,
            (Integer) indexHolder.second,
            listener);
    }
}

/*
 * Adds one section's count to the fragment's running total and shows that total on the bar
 * button's badge. Each instance handles one section, but sectionIndex and loadCount live on the
 * shared HomeFragment, so the total grows as each section's task runs. When loadCount reaches the
 * number of classified sections in the loader, resetLoadCount is called and sectionIndex is set
 * back to zero.
 */
package app.core;

import android.graphics.drawable.LayerDrawable;
import android.widget.Button;

final class BadgeUpdateTask extends UpdateCallback {

    private HomeFragment owner;
    private String key;
    private MagazineSection slot;
    private BaseActivity2 item;
    private MagazineHeaderLoader queue;

    BadgeUpdateTask(
            HomeFragment owner,
            String key,
            MagazineSection slot,
            BaseActivity2 item,
            MagazineHeaderLoader queue
    ) {
        this.owner = owner;
        this.key = key;
        this.slot = slot;
        this.item = item;
        this.queue = queue;
    }

    @Override
    public final void update() {
        // A fragment with no context returns here, leaving both the total and loadCount untouched.
        if (owner.getContext() == null) {
            return;
        }
        int savedCount = HomeFragment.getSectionPreference(owner, key);
        // A disabled section type adds zero, whatever count was stored for its key.
        if (!HomeFragment.isSectionEnabled(owner, slot.spec.type)) {
            savedCount = 0;
        }
        // A negative stored value takes the database path through saveSectionCount. For example, a
        // stored -1 on an enabled section is recomputed here, while a disabled section was already
        // forced to 0 and skips this branch.
        if (savedCount < 0) {
            DatabaseCache db = DatabaseCache.getInstance2(item);
            savedCount = slot.saveSectionCount(item, db.getDbName());
        }
        owner.sectionIndex += savedCount;

        // Show the running total on the badge of the bar button
        HomeFragment fragment = owner;
        int count = owner.sectionIndex;
        // Index 1 of getCompoundDrawables is the top drawable, which must be a LayerDrawable for
        // this cast to succeed.
        LayerDrawable drawable = (LayerDrawable) ((Button) fragment.getActivity().findViewById(R.id.button1_bar)).getCompoundDrawables()[1];
        BadgeDrawable.setCount(fragment.getContext(), drawable, R.id.ic_launcher_badge, count);

        // Once every section has reported, finish up and reset the total
        ++owner.loadCount;
        // resetLoadCount restarts the section count, and the total restarts at zero.
        if (owner.loadCount >= queue.classifiedSections.size()) {
            HomeFragment.resetLoadCount(owner);
            owner.sectionIndex = 0;
        }
    }
}

/*
 * Reacts to bottom sheet changes for a details fragment. On collapse it shows the host activity's
 * fab and enables its controller, and on any other state it hides and disables them. While the
 * sheet slides, it scales the fragment's view pager.
 */
package app.core;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortetec.elist.magazine.MagazineMainActivity;

final class MagazineSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

    private DetailsFragment fragment;

    MagazineSheetCallback(DetailsFragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
        // Returns when the fragment has no activity; each later line re-reads getActivity and
        // casts it again.
        if (((MagazineMainActivity) (fragment.getActivity())) == null) {
            return;
        }

        if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            if (((MagazineMainActivity) (fragment.getActivity())).fab != null) ((MagazineMainActivity) (fragment.getActivity())).fab
                    .show();
            if (((MagazineMainActivity) (fragment.getActivity())).controller != null) ((MagazineMainActivity) (fragment.getActivity())).controller.setEnabled(true);
        } else {
            if (((MagazineMainActivity) (fragment.getActivity())).fab != null) ((MagazineMainActivity) (fragment.getActivity())).fab
                    .hide();
            if (((MagazineMainActivity) (fragment.getActivity())).controller != null) ((MagazineMainActivity) (fragment.getActivity())).controller.setEnabled(false);
        }
    }

    @Override
    public final void onSlide(View bottomSheet, float slideOffset) {
        // The pager is only scaled down in mode 1
        if (slideOffset <= 0 || fragment.args.spec.type != 1) {
            fragment.viewPager.setScaleX(1.0f);
            fragment.viewPager.setScaleY(1.0f);
        } else {
            final float actualHeight = fragment.viewPager.getHeight();
            final float currentHeight = bottomSheet.getHeight();
            // scaledHeight equals sheet height over pager height: with a 1000 px pager, a 400 px
            // sheet and offset 0.5 it is 0.4, giving scale 1 - 0.6 * 0.5 = 0.7.
            final float scaledHeight = 1.0f -
                (actualHeight - currentHeight) / actualHeight;
            final float scale = 1.0f - (1.0f - scaledHeight) * slideOffset;

            // Cancels a running pager animation so it cannot overwrite the scale set below.
            fragment.viewPager.animate().cancel();
            fragment.viewPager.setScaleX(scale);
            fragment.viewPager.setScaleY(scale);
        }
    }
}

/*
 * Shows up to three translucent, tinted badges on a view's overlay, one per slot: 0 at the left
 * margin, 1 centred and 2 at the right margin. onDimensionsChanged sets the badge for a slot,
 * building each badge drawable once and caching it. onToggle adds the slot drawables to the
 * overlay or clears it, and a slot change reaches the overlay only while attached is true.
 */
package app.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public final class BadgeOverlayController extends ChangeListener {
  private final int[] badgeResIds = new int[]{0, R.drawable.badge_all, R.drawable.badge_mosdos, R.drawable.badge_commercial, R.drawable.badge_residential, R.drawable.badge_shuls};
  /**
   * Each drawable is built once per badge id, sized to the view at that moment, then reused.
   */
  private Drawable[] badgeDrawables = new Drawable[6];
  private Drawable[] overlayDrawables = new Drawable[3];
  private final View targetView;
  private final PorterDuffColorFilter tintFilter;
  private boolean attached;

  public BadgeOverlayController(View targetView) {
    this.targetView = targetView;
    // SRC_ATOP paints the badge_tint colour over the drawable's non-transparent pixels only.
    this.tintFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.targetView.getContext(), R.color.badge_tint), PorterDuff.Mode.SRC_ATOP);
    this.attached = false;
    this.targetView.getOverlay().clear();
  }

  @Override
  public final void onDimensionsChanged(int type, int id) {
    Drawable targetDrawable;
    // Other slots are ignored. An id outside 0 to 5 becomes 0, which clears the slot, or does
    // nothing if the slot is already empty.
    if (type >= 0 && type <= 2) {
      if (id >= 6 || id < 0) {
        id = 0;
      }
      if (id == 0) {
        if (overlayDrawables[type] != null) {
          targetView.getOverlay().remove(overlayDrawables[type]);
          overlayDrawables[type] = null;
          return;
        }
      } else if (overlayDrawables[type] == null || overlayDrawables[type] != badgeDrawables[id]) {
        // The old drawable is removed first, so a slot never shows two badges.
        if (overlayDrawables[type] != null) {
          targetView.getOverlay().remove(overlayDrawables[type]);
        }
        if (badgeDrawables[id] == null) {
          final Context context = this.targetView.getContext();
          targetDrawable = ContextCompat.getDrawable(context, badgeResIds[id]);
          final int width = this.targetView.getWidth();
          int idx = context.getResources().getDimensionPixelSize(R.dimen.badge_size);
          int leftSide = context.getResources().getDimensionPixelSize(R.dimen.badge_margin);
          // With width 300, size 40 and margin 8, slot 0 starts at 8, slot 1 at (300-40)/2 = 130
          // and slot 2 at 300-8-40 = 252.
          if (type == 1) {
            leftSide = (width - idx) / 2;
          } else if (type == 2) {
            leftSide = (width - leftSide) - idx;
          }

          // Height 200 with offset 10 gives h 190, so the bounds run from top 150 to bottom 190.
          final int h = this.targetView.getHeight() - context.getResources().getDimensionPixelSize(R.dimen.badge_bottom_offset);
          targetDrawable.setBounds(leftSide, h - idx, leftSide + idx, h);
          targetDrawable.setColorFilter(tintFilter);
          targetDrawable.setAlpha(48);
          badgeDrawables[id] = targetDrawable;
        }

        overlayDrawables[type] = badgeDrawables[id];
        // While detached the slot is only recorded, and onToggle(true) adds it later.
        if (this.attached) {
          this.targetView.getOverlay().add(overlayDrawables[type]);
        }
      }
    }
  }
  @Override
  public final boolean onToggle(boolean state) {
    // Only a real change touches the overlay, and detaching clears the overlay entirely.
    if (state != this.attached) {
      this.attached = state;
      if (state) {
        int i = 0;
        while (true) {
          if (i >= this.overlayDrawables.length) {
            break;
          }
          if (this.overlayDrawables[i] != null) {
            this.targetView.getOverlay().add(this.overlayDrawables[i]);
          }
          i++;
        }
      } else {
        this.targetView.getOverlay().clear();
      }
    }

    return this.attached;
  }
}

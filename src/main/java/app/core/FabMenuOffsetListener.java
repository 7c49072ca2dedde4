/*
 * Shows or hides the settings action in ListingCorrectionActivity's menu as its app bar scrolls,
 * depending on whether the floating action button is visible. Nothing happens until the activity's
 * menu exists.
 */
package app.core;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

final class FabMenuOffsetListener implements AppBarLayout.OnOffsetChangedListener {
  private ListingCorrectionActivity owner;
  private FloatingActionButton button;
  FabMenuOffsetListener(ListingCorrectionActivity mainActivity, FloatingActionButton fab) {
    this.owner = mainActivity;
    this.button = fab;
  }
  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (owner.menu != null) {
      MenuItem settings = owner.menu.findItem(R.id.action_settings);
      if (settings != null) {
        // The item is visible when the button is not shown or the app bar is fully collapsed: with
        // a scroll range of 200, an offset of -200 shows it, while -50 hides it if the button is
        // visible.
        settings.setVisible(button.getVisibility() != View.VISIBLE || (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0));
      }
    }
  }
}

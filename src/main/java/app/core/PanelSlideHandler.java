/*
 * Cross-fades a sliding panel's dim overlay and content as it moves, showing the overlay only
 * while the holder marks the panel open at an offset other than 1.
 */
package app.core;

import android.os.Build;
import android.view.View;

final class PanelSlideHandler extends SlidingPanel.PanelSlideListener {
	private PanelHolder panel;

	PanelSlideHandler(PanelHolder panelHolder) {
		this.panel = panelHolder;
	}
	
	@Override
	public final void onSlide(View panel, float slideOffset) {
		super.onSlide(panel, slideOffset);
		if (this.panel.dimView == null || this.panel.contentView == null) {
			return;
		}
		this.panel.dimView.setVisibility((this.panel.isOpen && this.panel.slideOffset != 1.0f) ? View.VISIBLE : View.GONE);
		if (Build.VERSION.SDK_INT > 10) {
			// Example: offset 0.25 gives dim alpha 0.75 and content alpha 0.25; older devices only
			// toggle visibility.
			this.panel.dimView.setAlpha(1.0f - slideOffset);
			this.panel.contentView.setAlpha(slideOffset);
		}
	}
}

package app.core;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.nortetec.elist.R;
import com.nortetec.elist.magazine.MagazineMainActivity;

/**
 * Handles taps on filter items. The view's tag must hold the item's Integer position in the
 * adapter.
 */
final class FilterClickListener implements View.OnClickListener {
	private FilterView filterView;
	
	FilterClickListener(FilterView filterView2) {
		this.filterView = filterView2;
	}
	
    @Override
	public final void onClick(View view) {
		int pos = (int) view.getTag();
		SlidingPanel panel = (SlidingPanel)this.filterView.getView().findViewById(R.id.filterWrapper);
		// A collapsed panel, or one slid fully open (offset 1.0), only switches the filter view.
		// The item opens only while the panel is expanded and partly slid.
		if (!panel.expanded || panel.slideOffset == 1.0F) {
			this.filterView.switchView(2, this.filterView.getView());
		} else {
			Context context = this.filterView.getContext();
			MagazineSection mySection = this.filterView.section;
			// The analytics name falls back to an empty string when the section has no spec.
			AppSettings.sendEvent(context, mySection.spec != null ? mySection.spec.analyticsName : "", "Selected Item", String.valueOf(this.filterView.adapter.items.get(pos).id), this.filterView.adapter.items.get(pos).title);
			MagazineMainActivity activity = (MagazineMainActivity) this.filterView.getActivity();
			// The grid's scroll state and visible range go to the activity so the list can be
			// restored after the tab switch.
			FilterView.ScrollState savedState = new FilterView.ScrollState();
			savedState.state = this.filterView.recyclerView.getLayoutManager().onSaveInstanceState();
			savedState.firstVisible = ((GridLayoutManager) this.filterView.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			savedState.lastVisible = ((GridLayoutManager) this.filterView.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
			activity.tabListener = savedState;
			this.filterView.section.defaultOrder = pos;
			// Only view type 1 passes a row view into switchTab. Other types pass null.
			View titleView = this.filterView.section.spec.viewType == 1 ? view.findViewById(R.id.contactRow) : null;
			activity.switchTab(true, pos, titleView, this.filterView.section);
		}
	}
}

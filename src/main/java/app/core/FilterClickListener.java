/*
 * Click handler for items in a FilterView grid. When the filter pane is closed, a tap logs a
 * selection event, saves the grid's scroll state on the MagazineMainActivity, records the chosen
 * position as the section's default order and asks the activity to switch tabs to that item.
 */
package app.core;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.nortetec.elist.R;
import com.nortetec.elist.magazine.MagazineMainActivity;

final class FilterClickListener implements View.OnClickListener {
	private FilterView filterView;
	
	FilterClickListener(FilterView filterView2) {
		this.filterView = filterView2;
	}
	
    @Override
	public final void onClick(View view) {
		// Each item view must carry its Integer position as its tag, or the cast fails.
		int pos = (int) view.getTag();
		SlidingPaneLayout panel = (SlidingPaneLayout)this.filterView.getView().findViewById(R.id.panel_container);
		// While the filter panel is open a tap only closes it; otherwise the item opens.
		if (panel.isOpen()) {
			this.filterView.toggleFilterView(2, this.filterView.getView());
		} else {
			Context context = this.filterView.getContext();
			MagazineSection mySection = this.filterView.magazine;
			FeatureFlags.sendEventWithDimension(context, mySection.spec != null ? mySection.spec.name : "", "Selected Item", String.valueOf(((MagazineIssue) this.filterView.adapter.items.get(pos)).id), ((MagazineIssue) this.filterView.adapter.items.get(pos)).title);
			MagazineMainActivity activity = (MagazineMainActivity) this.filterView.getActivity();
			FilterView.FilterViewHolder savedState = new FilterView.FilterViewHolder();
			// The layout state and the first and last visible positions go into
			// activity.tabListener, so the activity holds the grid's scroll state across the tab
			// switch; the layout manager must be a GridLayoutManager.
			savedState.layoutState = this.filterView.recyclerView.getLayoutManager().onSaveInstanceState();
			savedState.firstVisiblePosition = ((GridLayoutManager) this.filterView.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
			savedState.lastVisiblePosition = ((GridLayoutManager) this.filterView.recyclerView.getLayoutManager()).findLastVisibleItemPosition();
			activity.tabListener = savedState;
			this.filterView.magazine.defaultOrder = pos;
			// Only a section whose spec type is 1 passes its card image to switchTab; other types
			// pass null.
			View titleView = this.filterView.magazine.spec.type == 1 ? view.findViewById(R.id.home_card_image) : null;
			activity.switchTab(true, pos, titleView, this.filterView.magazine);
		}
	}
}

/*
 * Opens ViewActivity for a tapped row, passing the adapter's whole listing array and the tapped
 * position as ID.
 */
package app.core;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.nortetec.elist.viewscreen.ViewActivity;

final class ContactItemClickListener implements AdapterView.OnItemClickListener {
	private EventCategory context;
	
	ContactItemClickListener(EventCategory context) {
		this.context = context;
	}
	
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		parent.getItemAtPosition(pos);
		Intent intent = new Intent(context, ViewActivity.class);
		
		intent.putExtra("ADAPTER_TYPE", 2);
		// The list's adapter must be an EventCategory.ListingAdapter, or this cast throws
		// ClassCastException.
		intent.putParcelableArrayListExtra("CONTACT_ARRAY", ((EventCategory.ListingAdapter) parent.getAdapter()).listings);
		intent.putExtra("ID", pos);
		intent.putExtra("SHOWEXPIRATION", false);
		context.startActivity(intent);
	}
}

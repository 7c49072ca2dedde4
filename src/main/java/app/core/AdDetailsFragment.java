/*
 * Shows an ad in the details screen and shares it as plain text. setupContent builds a
 * SectionsAdapter over the inherited items and args. initViews binds the title strip to the view
 * pager, adjusts margins, expands the bottom sheet and hides the floating button and title. share
 * puts the ad's title, description and tag lines into one message and opens a chooser for
 * ACTION_SEND. bindItem is empty.
 */
package app.core;

import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nortetec.elist.magazine.MagazineMainActivity;

import java.util.TreeMap;

public class AdDetailsFragment extends DetailsFragment {

    private PagerTitleTextView sheet;

    @Override
    public final void setupContent() {
        adapter = new SectionsAdapter(getFragmentManager(), items, args);
    }

    @Override
    public final void initViews(View view) {
        // The strip is bound to the adapter from setupContent, so setupContent must have run first
        // or the strip gets a null adapter.
        sheet = (PagerTitleTextView) view.findViewById(R.id.deets_sheet_view);
        sheet.setVisibility(View.VISIBLE);
        sheet.bind(viewPager, adapter);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) sheet.getLayoutParams();
        // Below API 21 this adds 56 to the top margin. From API 21 on it adds 0. The view pager
        // gets the same shift.
        params.setMargins(params.leftMargin, params.topMargin + ((Build.VERSION.SDK_INT >= 21) ? 0 : 56),
                                            params.rightMargin, params.bottomMargin);
        sheet.setLayoutParams(params);
        params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params.setMargins(params.leftMargin, params.topMargin + ((Build.VERSION.SDK_INT >= 21) ? 0 : 56),
                params.rightMargin, params.bottomMargin);
        viewPager.setLayoutParams(params);
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The host activity must be a MagazineMainActivity; the cast throws otherwise. A null fab
        // is skipped.
        if (((MagazineMainActivity)getActivity()).fab != null) {
            ((MagazineMainActivity) getActivity()).fab.hide();
        }
        titleView.setVisibility(View.GONE);
    }

    @Override
    protected final void bindItem(MagazineIssue i) {

    }

    @Override
    protected final void share(MagazineIssue item) {
        // For title "Bike", description "Red" and one tag group "Color" → "Red", the message is
        // the prompt, then "Bike\n\nRed\n\nColor: Red". Tag lines follow the TreeMap's key order.
        String message = getString(R.string.mag_ad_share_prompt) + item.title + "\n\n" + item.description + "\n";
        TreeMap<FilterAdapter.FilterGroup, String> tags = item.buildTagMap(args);
        for (FilterAdapter.FilterGroup key : tags.keySet()) {
            message += "\n" + key.title + ": " + tags.get(key);
        }
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, item.title);
        i.putExtra(Intent.EXTRA_TEXT, message);
        getContext().startActivity(Intent.createChooser(i, "Share Ad"));
    }
}

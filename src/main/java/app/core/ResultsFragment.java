/*
 * Details screen for a magazine issue. It removes the pager's top margin and padding and gives the
 * title a fixed height. It sets the activity title from the issue and shares the issue through a
 * task built around a front-page image URL. An expanded bottom sheet is collapsed before dismissal
 * is allowed. The content is a SectionsAdapter over the inherited items and arguments.
 */
package app.core;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.nortetec.elist.magazine.MagazineMainActivity;

public class ResultsFragment extends DetailsFragment {

    @Override
    public final void initViews(View view) {
        ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) this.viewPager.getLayoutParams();
        mp.setMargins(mp.leftMargin, 0, mp.rightMargin, mp.bottomMargin);
        this.viewPager.setLayoutParams(mp);
        this.viewPager.setPadding(this.viewPager.getPaddingLeft(), 0, this.viewPager.getPaddingRight(), this.viewPager.getPaddingBottom());
        this.titleView.setVisibility(View.VISIBLE);
        // 88dp is converted to pixels using densityDpi/160; for example, at 320 dpi the title is
        // 176px tall.
        this.titleView.setHeight((int) (88.0F * ((float) getContext().getResources().getDisplayMetrics().densityDpi / 160.0F)));
    }

    @Override
    protected final void bindItem(MagazineIssue item) {
        String title = item.title;
        // Flags above 1 are appended to the title; for example, "Spring" with flags 3 becomes
        // "Spring 3".
        if(item.flags > 1) {
            title += " " + item.flags;
        }

        getActivity().setTitle(title);
    }

    @Override
    protected final void share(MagazineIssue item) {
        Resources r = getContext().getResources();
        int width = r.getDimensionPixelSize(R.dimen.similar_view_width);
        int height = r.getDimensionPixelSize(R.dimen.similar_view_height);
        String imageUrl = item.frontPage.buildUrl("png", width, height);
        String title = getString(R.string.look_here) + item.title;
        String description = title + "\n\n" + item.description;
        // The profile id is the first section's second value, or 0 when the issue has no sections.
        Pair2 firstSection = item.sections != null && item.sections.size() > 0 ? item.sections.get(0) : null;
        String profileId = String.valueOf(firstSection != null ? ((Integer) firstSection.second).intValue() : 0);
        // The hosting activity must be a MagazineMainActivity for this cast to succeed.
        new ShareImageTask((MagazineMainActivity)getActivity(), imageUrl, item.title, description, profileId).execute();
    }

    @Override
    public final boolean isDismissible() {
        // an expanded sheet (state 3) is collapsed (state 4) instead of dismissing
        if (this.bottomSheet.getState() == 3) {
            this.bottomSheet.setState(4);
            return true;
        }

        return super.isDismissible();
    }

    @Override
    public final void setupContent() {
        this.adapter = new SectionsAdapter(getFragmentManager(), this.items, this.args);
    }
}

/*
 * Adapts the details screen to magazine issues. It removes the pager's top margin and padding,
 * shows a fixed-height title and puts the issue title on the activity. It shares an issue with a
 * rendered cover image, and lets a dismiss request collapse an expanded bottom sheet before the
 * screen itself is dismissed.
 */
package app.core;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.nortetec.elist.magazine.MagazineMainActivity;

public class MagazineFragment extends DetailsFragment {


    @Override
    public final void initViews(View view) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
        params.setMargins(params.leftMargin, 0, params.rightMargin, params.bottomMargin);
        viewPager.setLayoutParams(params);
        viewPager.setPadding(
                viewPager.getPaddingLeft(),
                0,
                viewPager.getPaddingRight(),
                viewPager.getPaddingBottom()
        );
        titleView.setVisibility(View.VISIBLE);
        // Converts 88 dp to pixels: at 320 dpi the factor is 2, which gives a 176 px title, and
        // the int cast drops any fraction.
        titleView.setHeight((int) (88 * (getContext().getResources().getDisplayMetrics().densityDpi / 160f)));
    }

    @Override
    protected final void bindItem(MagazineIssue item) {
        String title = item.title;
        getActivity().setTitle(title);
    }

    @Override
    protected final void share(MagazineIssue item) {
        Resources res = getContext().getResources();
        int width = res.getDimensionPixelSize(R.dimen.featuredImageWidth);
        int height = res.getDimensionPixelSize(R.dimen.featuredImageHeight);
        String imageUrl = item.frontPage.buildUrl("png", width, height);
        String text = getString(R.string.magazine_share_prefix) + item.title + "\n\n" + item.description;

        // With null or empty sections the shared fragment is "0"; otherwise it is the first
        // section's second value, which must be an Integer.
        Pair2 section = null;
        if (item.sections != null && item.sections.size() > 0) {
            section = item.sections.get(0);
        }

        String fragment = String.valueOf(section != null ? ((Integer) section.second).intValue() : 0);

        new ShareImageTask((MagazineMainActivity) getActivity(), imageUrl, item.title, text, fragment).execute();
    }

    @Override
    public final boolean isDismissible() {
        // 3 = expanded, 4 = collapsed
        if (bottomSheet.getState() == 3) {
            // Returning true here consumes the request, so the first dismiss only collapses the
            // sheet.
            bottomSheet.setState(4);
            return true;
        }
        return super.isDismissible();
    }

    @Override
    public final void setupContent() {
        adapter = new MagazinePagerAdapter(getFragmentManager(), items, args);
    }

}

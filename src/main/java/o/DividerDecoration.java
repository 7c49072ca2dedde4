/*
 * RecyclerView decoration that draws a divider under each visible child. The divider spans the
 * list's width inside its padding and is drawn over the children.
 */
package o;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.magazine.MagazineMainActivity;

public final class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerDecoration(MagazineMainActivity activity) {
        // The drawable is loaded once per decoration, and the same instance is reused for every
        // row.
        divider = ContextCompat.getDrawable(activity, R.drawable.webview_divider_dark);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // With child bottom 200, bottom margin 8 and an intrinsic height of 2, the bounds are
            // top 208, bottom 210. The last child gets a divider as well.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}

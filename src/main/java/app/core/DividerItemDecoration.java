/*
 * Draws a drawable from the activity's theme as a separator after each RecyclerView child. The
 * constructor reads the drawable once and fixes orientation at 1. getItemOffsets reserves room
 * below each item for orientation 1, or to its right otherwise. onDrawOver then paints the
 * drawable into that room over every attached child, branching on the same orientation test so
 * that offsets and drawing agree.
 */
package app.core;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

public final class DividerItemDecoration extends RecyclerView.ItemDecoration
{
  /**
   * Index 0 of the styled array read in the constructor corresponds to this one attribute.
   */
  private static final int[] ATTRS = { 16843284 };
  private Drawable divider;
  private int orientation;

  public DividerItemDecoration(DatabaseManagerActivity paramDatabaseManagerActivity)
  {
    TypedArray localTypedArray = paramDatabaseManagerActivity.obtainStyledAttributes(ATTRS);
    this.divider = localTypedArray.getDrawable(0);
    // The TypedArray is recycled right after the drawable is read, so it must not be used
    // afterwards.
    localTypedArray.recycle();
    this.orientation = 1;
  }

  @Override
  public final void getItemOffsets(Rect paramRect, View paramView, RecyclerView paramContactRecyclerView, RecyclerView.State paramState)
  {
    if (this.orientation == 1)
    {
      // Only the bottom offset grows; with a drawable 2 pixels high, the next item moves down by
      // 2.
      paramRect.set(0, 0, 0, this.divider.getIntrinsicHeight());
      return;
    }
    paramRect.set(0, 0, this.divider.getIntrinsicWidth(), 0);
  }

  @Override
  public final void onDrawOver(Canvas paramCanvas, RecyclerView paramContactRecyclerView, RecyclerView.State paramState)
  {
    if (this.orientation == 1)
    {
      int j = paramContactRecyclerView.getPaddingLeft();
      int k = paramContactRecyclerView.getWidth() - paramContactRecyclerView.getPaddingRight();
      int m = paramContactRecyclerView.getChildCount();
      for (int n = 0; n < m; n++)
      {
        View localView2 = paramContactRecyclerView.getChildAt(n);
        RecyclerView.LayoutParams localLayoutParams2 = (RecyclerView.LayoutParams)localView2.getLayoutParams();
        // The divider starts just below the child's bottom margin, inside the space getItemOffsets
        // reserved, and spans the list's padded width.
        int i2 = localView2.getBottom() + localLayoutParams2.bottomMargin;
        this.divider.setBounds(j, i2, k, i2 + this.divider.getIntrinsicHeight());
        this.divider.draw(paramCanvas);
      }
      return;
    }
    int i = paramContactRecyclerView.getPaddingTop();
    int i1 = paramContactRecyclerView.getHeight() - paramContactRecyclerView.getPaddingBottom();
    int i2 = paramContactRecyclerView.getChildCount();
    for (int i3 = 0; i3 < i2; i3++)
    {
      View localView1 = paramContactRecyclerView.getChildAt(i3);
      RecyclerView.LayoutParams localLayoutParams1 = (RecyclerView.LayoutParams)localView1.getLayoutParams();
      int i6 = localView1.getRight() + localLayoutParams1.rightMargin;
      this.divider.setBounds(i6, i, i6 + this.divider.getIntrinsicHeight(), i1);
      this.divider.draw(paramCanvas);
    }
  }
}

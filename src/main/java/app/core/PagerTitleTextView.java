/*
 * Pager title view that also writes the selected item's title, taken from itemSource, into
 * titleView whenever the current item changes.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class PagerTitleTextView extends PagerTitleView
{
	public PagerTitleTextView(Context context) {
        super(context);
    }

    public PagerTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PagerTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    public void setCurrentItem(int i) {
    	// The text is set for the same index i before the base class handles the change.
    	titleView.setText(itemSource.titleAt(i));
    	super.setCurrentItem(i);
    }
}

/*
 * Title view that follows a ViewPager once bind registers it. While scrolling it picks the nearer
 * page as the target and passes it to setCurrentItem. A settled selection resets all tracked
 * pages, and the title fades mid-swipe.
 */
package app.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.nortetec.elist.R;

import java.util.ArrayList;

public abstract class PagerTitleView extends RelativeLayout implements ViewPager.OnPageChangeListener {
    public TextView titleView;
    private ViewPager pager;
    public PagerItems itemSource;
    /**
     * All three start at -1, meaning no page yet. currentItem is the page the title reflects,
     * selectedPage is the last settled page, and targetPage is the page the swipe is nearest.
     */
    private int currentItem = -1;
    private int selectedPage = -1;
    private int targetPage = -1;

    public PagerTitleView(Context context) {
        super(context);
    }

    public PagerTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PagerTitleView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Call this after the layout holding storyline_title has been inflated. Binding again keeps
     * this view registered once.
     */
    public void bind(ViewPager pager, PagerItems items) {
        titleView = (TextView) findViewById(R.id.storyline_title);
        titleView.setTag(R.id.scale_original_size, titleView.getTextSize());
        this.pager = pager;
        itemSource = items;
        // Register this view as a page change listener of the pager
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    public void setCurrentItem(int position) {
        // Ignored until bind has supplied both pager and items.
        if (pager == null || itemSource == null) {
            return;
        }
        if (currentItem != position) {
            currentItem = position;
            // The first position ever set also seeds the selected page, so scroll tracking has a
            // reference before any selection event.
            if (selectedPage < 0) {
                selectedPage = currentItem;
            }
        }
    }
    
    void setTitleAlpha(float alpha) {
    	titleView.setAlpha(alpha);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        if (position == selectedPage) {
            // Past halfway the target becomes the next page, and otherwise it stays on position.
            // For example, position 2 at offset 0.7 targets 3, and at 0.3 targets 2.
            if (positionOffset > .5) {
                if (position+1 != targetPage) {
                    targetPage = position+1;
                    setCurrentItem(targetPage);
                }
            } else {
                if (position != targetPage) {
                    targetPage = position;
                    setCurrentItem(targetPage);
                }
            }
        } else {
            if (positionOffset > .5) {
                if (position+1 != targetPage) {
                    targetPage = position+1;
                    setCurrentItem(targetPage);
                }
            } else {
                if (position != targetPage) {
                    targetPage = position;
                    setCurrentItem(targetPage);
                }
            }
        }
        
        // Adjust title alpha
        float alpha = (Math.abs(.5f - positionOffset)*1.5f + .25f);
        // Alpha is |0.5 - offset| * 1.5 + 0.25. It is 1.0 at offset 0, 0.25 at 0.5, and near 1.0
        // again as the offset nears 1, so the title dims mid-swipe.
        setTitleAlpha(alpha);
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        // Assigned after setCurrentItem, so the settled page always becomes the reference for
        // later scrolls, whatever setCurrentItem seeded.
        selectedPage = position;
        targetPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

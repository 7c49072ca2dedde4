/*
 * Drop-down that can be chained to another one. init gives it a mode, a starting position, an
 * optional owner spinner, an entry provider and a fragment listener. Its ItemAdapter loads entries
 * from the provider: a top-level spinner asks for -1, and a chained spinner asks for the entry
 * selected in its owner. Rows render as white text in the regular typeface. Once setListener(true)
 * is called, each selection is handed to a CategorySelectRunnable posted on the parent view.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public class CategorySpinner extends AppCompatSpinner implements AdapterView.OnItemSelectedListener {
	public CategorySpinner(Context context) {
    	super(context);
    }
    
    public CategorySpinner(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public CategorySpinner(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }    
    
    /**
     * Callback that receives the DisplayValue a user chose.
     */
    public interface ItemChosenListener {
        void onItemChosen(DisplayValue val);
    }
    
    @Override
    protected void onFocusChanged(boolean hasFocus, int direction,
    		Rect previouslyFocusedRect) {
    	super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    	// a top-level spinner opens itself when focus arrives from below
    	if (hasFocus && direction == View.FOCUS_UP && owner == null) {
    		performClick();
    	}
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    
    /**
     * The adapter is built before setSelectedIndex because that method clamps against
     * adapter.getCount(). The adapter's constructor reads owner.selectedIndex and owner.adapter,
     * so an owner must be initialized before any spinner that points to it. The adapter is
     * attached to the spinner last.
     */
    final void init(int mode, int pos, CategorySpinner owner, YellowPagesDatabase provider, ListFragment listener) {
    	this.mode = mode;
        this.owner = owner;
        adapter = new ItemAdapter(provider);
        this.listener = listener;
    	setSelectedIndex(pos);
        setAdapter(adapter);
    }
    
    /**
     * Supplies the spinner rows from the entry array most recently loaded by refresh.
     */
    final class ItemAdapter extends BaseAdapter {
		ItemAdapter(YellowPagesDatabase provider) {
			this.provider = provider;
			this.refresh();
		}

		private YellowPagesDatabase provider;
        private DisplayValue[] items;
        
        /**
         * When the owner's selection is 0 or -1, no entries are loaded and the array keeps its
         * previous contents. Right after construction that array is null, so getCount reports zero
         * rows.
         */
        final void refresh() {
            if (owner != null) {
                int index = owner.selectedIndex;
                if (index > 0) {
                	DisplayValue val = (DisplayValue) owner.adapter.getItem(index);
                	items = provider.getEntries(val.position);
                }
            } else {
                items = provider.getEntries(-1);
            }
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            if (items == null)
                return 0;
            return items.length;
        }

        @Override
        public final Object getItem(int pos) {
            if (pos >= 0 && pos < adapter.getCount()) {
                return items[pos];
            }
            return null;
        }

        @Override
        public final long getItemId(int pos) {
            if (pos >= 0 && pos < adapter.getCount()) {
                // The row id is the entry's length field; out-of-range positions get 0.
                return items[pos].length;
            }
            return 0;
        }

        @Override
        public final View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
	                    	.inflate(R.layout.category_spinner_item, parent, false);
            }
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            getResources();
            textView.setTextColor(0xffffffff);
            // Rows outside the loaded range show empty text. An entry with a span shows the span's
            // string form instead of its plain text.
            String s = "";
            if (pos >= 0 && pos < getCount()) {
        		DisplayValue val = items[pos];
        		if (val.span == null) {
        			s = val.text;
        		} else {
        			s = val.span.asString();
        		}
            }
            textView.setText(s);
        	textView.setTypeface(FontHolder.regular);
            return textView;
        }

        @Override
        public final View getDropDownView(int pos, View view, ViewGroup parent) {
        	if (view == null) {
        		view = View.inflate(getContext(), R.layout.category_spinner_item, null);
        	}
            TextView textView = (TextView)view.findViewById(android.R.id.text1);
            float fontScale = FeatureFlags.getListFontScale();
            // Drop-down rows use 15sp scaled by the list font scale, and their height is twice the
            // resulting pixel size. For example, at a scaled density of 2 and a scale of 1 the
            // text is 30px and the row is 60px high.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f * fontScale);
            textView.setHeight((int)(textView.getTextSize() * 2.0f));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(FontHolder.regular);
            Resources r = getResources();
            float density = r.getDisplayMetrics().density;
            // Mode 0 indents 11dp and other modes 6dp, rounded to the nearest pixel: at density 2,
            // 11 × 2 + 0.5 = 22.5, which truncates to 22px. The right padding of 5 is in raw
            // pixels.
            if (mode == 0) {
                textView.setPadding((int)(density * 11.0f + 0.5f), 0, 5, 0);
            } else {
                textView.setPadding((int)(density * 6.0f + 0.5f), 0, 5, 0);
            }
            String s = "";
            if (pos >= 0 && pos < getCount()) {
        		DisplayValue val = items[pos];
        		if (val.span == null) {
        			s = val.text;
        		} else {
        			s = val.span.asString();
        		}
            }
            textView.setText(s);
            return textView;
        }
    }

    private int mode;
	ListFragment listener;
	CategorySpinner sibling;
	ItemAdapter adapter;
	CategorySpinner owner;
	/**
	 * Chained spinners' adapters read this to decide which entries to load; -1 means no selection.
	 */
	int selectedIndex = 0;
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Handling is posted to the parent's message queue, so it runs after the current selection
		// event has finished.
		parent.post(new CategorySelectRunnable(this, position));
	}
	
    /**
     * Passing true routes selection events to this spinner's own onItemSelected; passing false
     * detaches any listener.
     */
    public void setListener(boolean setListener) {
    	if (setListener) {
    		setOnItemSelectedListener(this);
    	} else {
    		setOnItemSelectedListener(null);
    	}
    }
    
    /**
     * Positions at or beyond the row count, or below -1, are stored as -1. With 3 rows, 5 becomes
     * -1 while 2 stays 2. The adapter must already exist.
     */
    public void setSelectedIndex(int sel) {
        selectedIndex = sel;
        if (selectedIndex >= adapter.getCount() || selectedIndex < -1) {
            selectedIndex = -1;
        }
        setSelection(sel, false);
    }
 }

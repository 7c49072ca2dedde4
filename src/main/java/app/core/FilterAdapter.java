/*
 * Drives a RecyclerView of filter groups, each a header row with icon, reset and expand controls,
 * followed by rows for its options. Group rows bind from FilterGroup and option rows from
 * FilterOption. The group's display type string decides what an option row shows: for single and
 * multiple, a check box with a themed indicator; for range, a RangeSeekBar on the first sorted
 * option only. Check box clicks and slider updates write straight into the shared FilterGroup and
 * FilterOption objects (selected flags, selectedCount, current bounds). The adapter then rebinds,
 * so those model objects hold the selection state that binding reads back.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Supplies the group-row and option-row create and bind hooks of BaseAdapter2.
 */
public final class FilterAdapter extends BaseAdapter2 {
    /**
     * Check-mark drawable ids resolved from the theme in the constructor. Being static, they are
     * shared by every instance and hold whatever the most recently built adapter's theme gave.
     */
    private static int multipleIndicatorRes;
    private static int singleIndicatorRes;
    private Context context;

    @Override
    public final FilterValueViewHolder onCreateValueViewHolder(ViewGroup viewGroup) {
        // Inflates without attaching to the parent, because RecyclerView adds the item view
        // itself.
        return new FilterValueViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_value_item, viewGroup, false));
    }

    @Override
    public final FilterGroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filter_group_item, viewGroup, false);
        FilterGroupViewHolder filterGroupViewHolder = new FilterGroupViewHolder(view);
        ((ImageView) view.findViewById(R.id.filter_group_expand)).getDrawable().setState(new int[]{16842920});
        filterGroupViewHolder.expanded = true;
        return filterGroupViewHolder;
    }

    @Override
    public final void onBindValueViewHolder(RecyclerView.ViewHolder itemViewHolder, Object obj) {
        FilterValueViewHolder filterValueViewHolder = (FilterValueViewHolder) itemViewHolder;
        FilterOption filterOption = (FilterOption) obj;
        filterValueViewHolder.value = filterOption;
        // The check label is the option text followed by its count. For example, value "Red" with
        // count 12 gives "Red (12)".
        String format = String.format("%s (%d)", new Object[]{filterOption.value, Integer.valueOf(filterOption.count)});
        if ("multiple".equals(filterOption.group.displayType)) {
            filterValueViewHolder.checkBox.setCheckMarkDrawable(multipleIndicatorRes);
            // Choice groups hide the range container and show only the check box, with the
            // multiple or single indicator.
            filterValueViewHolder.container.setVisibility(8);
        } else if ("single".equals(filterOption.group.displayType)) {
            filterValueViewHolder.checkBox.setCheckMarkDrawable(singleIndicatorRes);
            filterValueViewHolder.container.setVisibility(8);
        } else if ("range".equals(filterOption.group.displayType)) {
            filterValueViewHolder.checkBox.setVisibility(8);
            FilterGroup filterGroup = filterOption.group;
            // Sorting a fresh copy of the option map finds the group's first option in
            // FilterOptionComparator order. Only that row hosts the slider for the whole group;
            // the other rows of a range group collapse to nothing.
            ArrayList arrayList = new ArrayList(filterGroup.valuesById.values());
            Collections.sort(arrayList, new FilterOptionComparator(filterGroup));
            if (filterOption == arrayList.get(0)) {
                RangeSeekBar rangeSlider = filterValueViewHolder.rangeSlider;
                rangeSlider.absoluteMin = filterOption.group.absoluteMax;
                rangeSlider.absoluteMax = filterOption.group.absoluteMin;
                rangeSlider.precision = filterOption.group.scale;
                rangeSlider.step = filterOption.group.rangeStep;
                rangeSlider.selectedMin = filterOption.group.absoluteMax;
                rangeSlider.selectedMax = filterOption.group.absoluteMin;
                // Normalized thumb positions come from the group, which syncRangeFromSlider keeps
                // updated.
                rangeSlider.normalizedMin = filterOption.group.normalizedMin;
                rangeSlider.normalizedMax = filterOption.group.sliderMax;
                rangeSlider.setFocusable(true);
                rangeSlider.setFocusableInTouchMode(true);
                // Touch slop is the system's scaled value for the slider's context.
                rangeSlider.touchSlop = ViewConfiguration.get(rangeSlider.getContext()).getScaledTouchSlop();
                // Current bounds are rounded half up to the group's scale before being pushed to
                // the slider. currentMin and currentMax must be non-null here, because setScale is
                // called on them.
                filterValueViewHolder.rangeSlider.setSelectedMinValue1(filterValueViewHolder.value.group.currentMin.setScale(filterValueViewHolder.rangeSlider.precision, 4));
                filterValueViewHolder.rangeSlider.setSelectedMaxValue1(filterValueViewHolder.value.group.currentMax.setScale(filterValueViewHolder.rangeSlider.precision, 4));
                // Writes the slider's resulting values back into the group, then refreshes the
                // label and every option's selected flag.
                syncRangeFromSlider(filterValueViewHolder);
                filterValueViewHolder.container.setVisibility(0);
                filterValueViewHolder.rangeSlider.setVisibility(0);
            } else {
                filterValueViewHolder.container.setVisibility(8);
                filterValueViewHolder.rangeSlider.setVisibility(8);
                filterValueViewHolder.countLabel.setVisibility(8);
            }
        }
        // In choice groups, an option with zero matches is hidden and disabled, and the method
        // returns before its label is set. Options with matches are shown, enabled and labeled.
        if ("multiple".equals(filterOption.group.displayType) || "single".equals(filterOption.group.displayType)) {
            if (filterOption.count == 0) {
                filterValueViewHolder.checkBox.setEnabled(false);
                filterValueViewHolder.checkBox.setVisibility(8);
                filterValueViewHolder.checkBox.setChecked(filterOption.selected);
                return;
            }
            filterValueViewHolder.checkBox.setVisibility(0);
            filterValueViewHolder.checkBox.setEnabled(true);
            filterValueViewHolder.checkBox.setText(format);
            filterValueViewHolder.checkBox.setChecked(filterOption.selected);
        }
    }

    @Override
    public final void onBindGroupViewHolder(ViewHolderBase viewHolderBase, FilterBase filterBase) {
        FilterGroupViewHolder filterGroupViewHolder = (FilterGroupViewHolder) viewHolderBase;
        FilterGroup filterGroup = (FilterGroup) filterBase;
        filterGroupViewHolder.label.setText(filterGroup.title);
        filterGroupViewHolder.group = filterGroup;
        // The reset button appears only while the group has at least one selection.
        if (((FilterGroup) filterBase).selectedCount > 0) {
            filterGroupViewHolder.resetButton.setVisibility(0);
        } else {
            filterGroupViewHolder.resetButton.setVisibility(8);
        }
        Drawable drawable = filterGroupViewHolder.expandButton.getDrawable();
        if (Build.VERSION.SDK_INT >= 21) {
            // Transition names need API 21. Each name is made unique by the group's index in the
            // groups list; for example, the third group gets "filter_icon_2".
            filterGroupViewHolder.iconView.setTransitionName("filter_icon_" + this.groups.indexOf(filterGroup));
        }
        // Groups without an image template show the placeholder. Other groups load, through Glide,
        // a 48 by 48 PNG URL built from the template, with the placeholder shown while it loads.
        if (filterGroup.type == null) {
            filterGroupViewHolder.iconView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_filter_placeholder));
        } else {
            Glide.with(this.context).load(filterGroup.type.buildUrl("png", 48, 48))
                    .placeholder(R.drawable.ic_filter_placeholder).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(filterGroupViewHolder.iconView);
        }
        // The expand icon follows the holder's expanded flag. The negated state value marks that
        // drawable state as off, and the positive value marks it as on.
        if (!filterGroupViewHolder.expanded) {
            drawable.setState(new int[]{-16842920});
        } else {
            drawable.setState(new int[]{16842920});
        }
    }

    /**
     * Resolves the theme's list-choice indicators for multiple and single choice. With resolveRefs
     * true, resolveAttribute yields a resource id that setCheckMarkDrawable can take.
     */
    public FilterAdapter(Context context2, ArrayList arrayList) {
        super(arrayList);
        this.context = context2;
        TypedValue typedValue = new TypedValue();
        context2.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
        multipleIndicatorRes = typedValue.resourceId;
        TypedValue typedValue2 = new TypedValue();
        context2.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorSingle, typedValue2, true);
        singleIndicatorRes = typedValue2.resourceId;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Copies the slider's selected bounds and normalized positions into the group and updates the
     * range label. It then marks each option selected exactly when its numeric value lies inside
     * the selected bounds, inclusive. For example, bounds 10 to 20 select "10", "15" and "20" and
     * clear "25". Every option value must parse as a BigDecimal, or a NumberFormatException is
     * thrown. selectedCount is not changed here.
     */
    public static void syncRangeFromSlider(FilterValueViewHolder filterValueViewHolder) {
        filterValueViewHolder.value.group.currentMin = filterValueViewHolder.rangeSlider.selectedMin;
        filterValueViewHolder.value.group.currentMax = filterValueViewHolder.rangeSlider.selectedMax;
        FilterGroup filterGroup = filterValueViewHolder.value.group;
        double d = filterValueViewHolder.rangeSlider.normalizedMin;
        double d2 = filterValueViewHolder.rangeSlider.normalizedMax;
        filterGroup.normalizedMin = d;
        filterGroup.sliderMax = d2;
        setRangeLabel(filterValueViewHolder.countLabel, filterValueViewHolder.rangeSlider.selectedMin, filterValueViewHolder.rangeSlider.selectedMax, filterValueViewHolder.rangeSlider.absoluteMin, filterValueViewHolder.rangeSlider.absoluteMax);
        FilterGroup filterGroup2 = filterValueViewHolder.value.group;
        ArrayList arrayList = new ArrayList(filterGroup2.valuesById.values());
        Collections.sort(arrayList, new FilterOptionComparator(filterGroup2));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            FilterOption filterOption = (FilterOption) it.next();
            BigDecimal bigDecimal = new BigDecimal(filterOption.value);
            if (bigDecimal.compareTo(filterValueViewHolder.rangeSlider.selectedMin) < 0 || bigDecimal.compareTo(filterValueViewHolder.rangeSlider.selectedMax) > 0) {
                filterOption.selected = false;
            } else {
                filterOption.selected = true;
            }
        }
    }

    /**
     * Shows "All" when both selected bounds equal the absolute bounds by compareTo, so scale
     * differences such as 5 versus 5.00 still count as equal. Otherwise it shows the two
     * BigDecimal texts, such as "10.5 - 20".
     */
    private static void setRangeLabel(TextView textView, BigDecimal bigDecimal, BigDecimal bigDecimal2, BigDecimal bigDecimal3, BigDecimal bigDecimal4) {
        textView.setVisibility(0);
        if (bigDecimal.compareTo(bigDecimal3) == 0 && bigDecimal2.compareTo(bigDecimal4) == 0) {
            textView.setText("All");
            return;
        }
        textView.setText(bigDecimal + " - " + bigDecimal2);
    }

    /**
     * Holds one option row. The slider reports changes while dragging, and check box clicks go to
     * onClick below. value must be set by binding before any click or slider event arrives.
     */
    public final class FilterValueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        FilterOption value;
        private FilterAdapter outer;
        LinearLayout container;
        TextView countLabel;
        RangeSeekBar rangeSlider;
        CheckedTextView checkBox;

        public FilterValueViewHolder(View view) {
            super(view);
            this.outer = FilterAdapter.this;
            this.container = (LinearLayout) view.findViewById(R.id.filter_range_container);
            this.countLabel = (TextView) view.findViewById(R.id.filter_range_label);
            this.rangeSlider = (RangeSeekBar) view.findViewById(R.id.filter_range_slider);
            this.checkBox = (CheckedTextView) view.findViewById(R.id.filter_value_check);
            this.rangeSlider.setNotifyWhileDragging(true);
            this.rangeSlider.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener(this, FilterAdapter.this));
            this.checkBox.setOnClickListener(this);
        }

        /**
         * Toggles the box first, so isChecked reflects the new state. In a single group, any
         * existing selection clears every option's flag, and the count becomes 1 or 0. For
         * example, with A selected, tapping B clears A, leaves the count at 1 and selects B.
         * Multiple and checkbox groups move the count by one. The full rebind then redraws the
         * other options and the header's reset button.
         */
        @Override
        public final void onClick(View view) {
            ((CheckedTextView) view).toggle();
            boolean isChecked = ((CheckedTextView) view).isChecked();
            FilterGroup filterGroup = this.value.group;
            if ("single".equals(filterGroup.displayType)) {
                if (filterGroup.selectedCount > 0) {
                    Iterator it = filterGroup.valuesById.keySet().iterator();
                    while (it.hasNext()) {
                        filterGroup.valuesById.get((Integer) it.next()).selected = false;
                    }
                }
                filterGroup.selectedCount = isChecked ? 1 : 0;
            } else if ("multiple".equals(filterGroup.displayType)) {
                filterGroup.selectedCount += isChecked ? 1 : -1;
            } else if ("checkbox".equals(filterGroup.displayType)) {
                filterGroup.selectedCount += isChecked ? 1 : -1;
            }
            this.value.selected = isChecked;
            this.outer.notifyDataSetChanged();
        }
    }

    /**
     * Header row for one group. Both buttons send clicks to onClick here. setCollapsed and
     * setExpanded keep expanded in step, so binding can restore the icon on a recycled holder.
     */
    public final class FilterGroupViewHolder extends ViewHolderBase {
        public FilterGroup group;
        boolean expanded;
        private FilterAdapter outer;
        public TextView label;
        public ImageButton expandButton;
        public ImageButton resetButton;
        public ImageView iconView;

        public FilterGroupViewHolder(View view) {
            super(view);
            this.outer = FilterAdapter.this;
            this.label = (TextView) view.findViewById(R.id.filter_group_label);
            this.expandButton = (ImageButton) view.findViewById(R.id.filter_group_expand);
            this.expandButton.setOnClickListener(this);
            this.resetButton = (ImageButton) view.findViewById(R.id.filter_group_reset);
            this.resetButton.setOnClickListener(this);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
        }

        @Override
        public final void setCollapsed(boolean z) {
            super.setCollapsed(z);
            Drawable drawable = this.expandButton.getDrawable();
            if (z) {
                drawable.setState(new int[]{-16842920});
            } else {
                drawable.setState(new int[]{16842920});
            }
            this.expanded = !z;
        }

        @Override
        public final void setExpanded(boolean z) {
            super.setExpanded(z);
            Drawable drawable = this.expandButton.getDrawable();
            if (z) {
                drawable.setState(new int[]{16842920});
            } else {
                drawable.setState(new int[]{-16842920});
            }
            this.expanded = z;
        }

        @Override
        public final void onClick(View view) {
            int id = view.getId();
            if (id == R.id.filter_group_reset) {
                this.group.resetSelection();
                this.outer.notifyDataSetChanged();
                return;
            }
            // The expand button toggles the whole row
            if (id == R.id.filter_group_expand) {
                view = (View) view.getParent();
            }
            super.onClick(view);
        }
    }

    /**
     * Model for one filter group, shared with its options through FilterOption.group. It holds
     * choice state (selectedCount and the option flags) and range state (absolute and current
     * bounds, normalized slider positions, scale and step). Groups sort by order, then by title.
     */
    public static final class FilterGroup implements Comparable, Parcelable, FilterBase {
        public static final Parcelable.Creator<FilterGroup> CREATOR = new FilterGroupCreator();
        /**
         * Default absolute bounds run from 0 to Double.MAX_VALUE, and the normalized positions
         * default to the full 0 to 1 track.
         */
        BigDecimal absoluteMax = BigDecimal.valueOf(Double.MAX_VALUE);
        BigDecimal absoluteMin = new BigDecimal(0).setScale(0, 4);
        /**
         * Null until assigned; binding a range group calls setScale on both.
         */
        BigDecimal currentMax;
        BigDecimal currentMin;
        private int groupId;
        double normalizedMin = 0.0d;
        double sliderMax = 1.0d;
        int order;
        int scale;
        int selectedCount;
        String title;
        /**
         * Options keyed by id. The constructor replaces this default with the map it is given.
         */
        HashMap<Integer, FilterOption> valuesById = new HashMap<>();
        private int position;
        BigDecimal rangeStep;
        String displayType;
        ImageTemplate type;

        @Override
        public final int compareTo(Object obj) {
            FilterGroup filterGroup = (FilterGroup) obj;
            int i = this.order;
            int i2 = filterGroup.order;
            if (i - i2 != 0) {
                return i - i2;
            }
            return this.title.compareTo(filterGroup.title);
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
        }

        @Override
        public final String toString() {
            return this.title;
        }

        @Override
        public final ArrayList getValuesSorted() {
            ArrayList arrayList = new ArrayList(this.valuesById.values());
            Collections.sort(arrayList, new FilterOptionComparator(this));
            return arrayList;
        }

        /**
         * The map is stored as given, so later changes through either reference are shared.
         */
        public FilterGroup(int i, String str, ImageTemplate imageTemplate, int i2, String str2, int i3, int i4, BigDecimal bigDecimal, HashMap<Integer, FilterOption> hashMap) {
            this.groupId = i;
            this.title = str;
            this.type = imageTemplate;
            this.position = i2;
            this.displayType = str2;
            this.order = i3;
            this.scale = i4;
            this.rangeStep = bigDecimal;
            this.valuesById = hashMap;
        }

        /**
         * For choice groups, zeroes the count and clears every option's flag. Range groups have
         * their current bounds reassigned. Other display types are left as they are.
         */
        public final void resetSelection() {
            if ("multiple".equals(this.displayType) || "single".equals(this.displayType)) {
                this.selectedCount = 0;
                Iterator it = this.valuesById.keySet().iterator();
                while (it.hasNext()) {
                    this.valuesById.get((Integer) it.next()).selected = false;
                }
            } else if ("range".equals(this.displayType)) {
                this.currentMax = this.absoluteMin;
                this.currentMin = this.absoluteMax;
            }
        }
    }
}

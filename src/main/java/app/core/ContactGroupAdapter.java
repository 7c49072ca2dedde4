/*
 * Expandable list adapter that groups contacts under the flagged header entries of the current
 * database's listIndex. rebuildGroups fills groups and childMap by placing each sorted contact
 * under the header whose width equals its record key shifted right by 26 bits. getChild and
 * getChildrenCount read those per-group lists, but while the search bar holds text every group
 * uses matchIndexes instead. search either rebuilds the groups for an empty query or re-sorts
 * within the expanded group and starts a background SearchTask. Group and child rows are inflated
 * or reused depending on the recycled view's id.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

final class ContactGroupAdapter extends SearchAdapter {

    public ContactGroupAdapter(Activity activity, ContactsSortable database, ListConfig listView) {
        super(activity, database, listView, 2, true);
    }

    @Override
    public final int getGroupCount() {
        // groups is null after a forced reset in rebuildGroups, so the count reads 0 until groups
        // are built again.
        return (groups == null) ? 0 : groups.size();
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // While searching, every group reports the same match count; otherwise the group's value
        // keys into childMap, which rebuildGroups must already have filled.
        int count = isSearchActive() ? matchIndexes.size() : childMap.get(((ValueWrapper) getGroup(groupPosition)).value).size();
        isSearchActive();
        return count;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        int i = childPosition;
        CString key = groups.get(groupPosition).value;
        ContactHolder contact = null;
        boolean searchActive = isSearchActive();
        // Search results are positions into the database held in matchIndexes; a position past
        // database.count yields a null child.
        if (searchActive && matchIndexes != null && matchIndexes.size() > i) {
            int dataIndex = matchIndexes.get(i);
            if (database.count > dataIndex) contact = database.getContact(dataIndex);
        } else if (!searchActive) {
            ContactFile dataStore = database.db;
            int dataIndex = childMap.get(key).get(i);
            // Indices below 0 or not below dataStore.dbVersion give null, which getChildView shows
            // as a plain placeholder row.
            contact = (dataIndex < 0 || dataIndex >= dataStore.dbVersion) ? null : dataStore.buildContact(dataIndex);
        }
        return contact;
    }

    @Override
    final int getRowColor(Context context, int position) {
        // Odd positions get row_odd and even ones get row_even, so position 3 gets row_odd.
        return ContextCompat.getColor(context, (position % 2 == 1) ? R.color.row_odd : R.color.row_even);
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // The id is the header width stored as the ValueWrapper index, not the list position.
        return groups.get(groupPosition).index;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parentView) {
        TagRecordParser.TagRecord header = null;
        int groupIndex = ((ValueWrapper) getGroup(groupPosition)).index;
        DatabaseCache dataCache = DatabaseCache.getInstance3();
        // The cache must have a current database before its listIndex can be read.
        if (dataCache.currentDb == null) dataCache.ensureCurrentDb();
        TagRecordParser headerDb = dataCache.currentDb.listIndex;
        // Linear scan for the header whose width equals the group's index; the first match wins.
        for (int i = 0; i < headerDb.entries.size(); i++)
            if (headerDb.entries.get(i).width == groupIndex) {
                header = headerDb.entries.get(i);
                break;
            }
        // If no header matches, an empty View is returned instead of the group layout.
        if (header == null) return new View(parentView.getContext());
        String title = header.type.toString();
        // A recycled view is reused only if it carries the drillDownGroupContainer id that is set
        // right after inflating; any other view is replaced.
        if (view == null || view.getId() != R.id.drillDownGroupContainer) {
            LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.list_group_custom, parentView, false);
            view.setId(R.id.drillDownGroupContainer);
            view.setBackgroundResource(R.drawable.ib_group_u_bg);
        }
        TextView textView = ((TextView) view.findViewById(R.id.group_heading_label));
        textView.setText(title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, ListConfig.getListTextSize());
        Typeface font = FontHolder.bold;
        textView.setTypeface(font);
        int indicator;
        // Looks up the theme's expandable list style and then its groupIndicator drawable, so the
        // custom header shows the platform's expand indicator.
        TypedArray attributes = parentView.getContext().getTheme().obtainStyledAttributes(new int[] {android.R.attr.expandableListViewStyle});
        indicator = attributes.getResourceId(0, 0);
        TypedArray indicatorAttributes = parentView.getContext().getTheme().obtainStyledAttributes(indicator, new int[] {android.R.attr.groupIndicator});
        ImageView indicatorView = (ImageView) view.findViewById(R.id.drillDownGroupIndicator);
        Drawable indicatorSource = indicatorAttributes.getDrawable(0);
        indicatorView.setImageDrawable(indicatorSource);
        Drawable drawable = indicatorView.getDrawable();
        // Setting state_expanded makes the state-list indicator show its expanded image; an empty
        // state set shows the collapsed one.
        int[] states = isExpanded ? new int[] {android.R.attr.state_expanded} : new int[0];
        drawable.setState(states);
        // Both TypedArrays are recycled only after the drawable has been read from them.
        attributes.recycle();
        indicatorAttributes.recycle();
        return view;
    }

    @Override
    public final View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parentView) {
        ListRowHolder rowHolder;
        ContactHolder contactData = null;
        LayoutInflater inflater = (LayoutInflater) parentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Object entry = this.getChild(groupPosition, childPosition);
        contactData = (ContactHolder) entry;
        // A null child gets a plain list_item row with no holder attached.
        if ((contactData) == null) view = inflater.inflate(R.layout.list_item, parentView, false);
        else {
            // A missing view, or one whose id is list_item_container, is replaced by a freshly
            // inflated list_item_main with a new ListRowHolder stored as its tag; any other view
            // reuses the holder from its tag.
            if (view == null || view.getId() == R.id.list_item_container ) {

                view = inflater.inflate(R.layout.list_item_main, parentView, false);
                SearchResultView record = new SearchResultView(parentView.getContext(), 2);
                rowHolder = new ListRowHolder(parentView.getContext(), view, record);
                view.setTag(rowHolder);
            } else {
                rowHolder = (ListRowHolder) view.getTag();
                view.invalidate();
            }
            // Holder fields are looked up again on every call, for both new and recycled views.
            rowHolder.titleView = (TextView) view.findViewById(R.id.name);
            rowHolder.subtitleView = (TextView) view.findViewById(R.id.title);
            rowHolder.detailView = (TextView) view.findViewById(R.id.address1);
            rowHolder.footerView = (TextView) view.findViewById(R.id.city);
            rowHolder.contentArea = (ViewGroup) view;
            rowHolder.rowLayout = (LinearLayout) view.findViewById(R.id.rowLayout);
            rowHolder.nameEditor = (SearchResultView) rowHolder.rowLayout.findViewById(R.id.edtContactNameView);
            rowHolder.detailView.setTextColor(parentView.getContext().getResources().getColor(R.color.listing_meta));
            rowHolder.footerView.setTextColor(parentView.getContext().getResources().getColor(R.color.listing_meta));
            // Binds the contact using the database's sort order and the current query text; the
            // last argument is true only when the row view's id is call.
            rowHolder.bind(parentView.getContext(), contactData, database.sortOrder, query.toString(), view.getId() == R.id.call);
            // Uses the same odd/even row colouring as getRowColor, based on the child position.
            view.setBackgroundColor(ContextCompat.getColor(parentView.getContext(), (childPosition % 2 == 1) ? R.color.row_odd : R.color.row_even));
        }
        return view;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public final boolean rebuildGroups(Context context, boolean forceUpdate) {
        // A forced update only clears groups and childMap and returns false; the next call without
        // forceUpdate fills them again.
        if (forceUpdate) {
            groups = null;
            childMap = null;//reset listing counts
            return false;
        }
        DatabaseCache dataCache = DatabaseCache.getInstance2(context);
        if (dataCache.currentDb == null) dataCache.ensureCurrentDb();
        TagRecordParser headerDb = dataCache.currentDb.listIndex;
        groups = new ArrayList<ValueWrapper>();
        childMap = new HashMap<CString, List<Integer>>();
        // Re-sorting first makes sortedIndices current before contacts are placed in groups.
        database.reapplySort();
        int[] countList = new int[headerDb.entries.size()];
        List<Integer>[] dataList = (List<Integer>[]) new ArrayList[headerDb.entries.size()];
        int dataCount = 0;
        for (int i = 0; i < headerDb.entries.size(); i++) {
            TagRecordParser.TagRecord header = headerDb.entries.get(i);
            // Only headers with flagC become groups; countList and dataList are filled without
            // gaps in header order, and dataCount counts the used slots.
            if (header.flagC) {
                countList[dataCount] = header.width;
                groups.add(new ValueWrapper(header.type, header.width));
                List<Integer> nextChild = new ArrayList<Integer>();
                dataList[dataCount] = nextChild;
                // childMap holds the same list object as dataList[dataCount], so contacts added
                // through dataList appear in childMap.
                childMap.put(header.type, (ArrayList<Integer>) nextChild);
                dataCount++;
            }
        }
        countList = Arrays.copyOf(countList, dataCount);
        // Widths in the same order as dataList, so a sorted match can be mapped back to its list.
        int[] groupWidths = countList.clone();
        // The sorted copy is only used for binarySearch; groupWidths keeps header order.
        Arrays.sort(countList);
        int count = database.count;
        for (int i = 0; i < count; i++) {
            int dataIndex = -1;
            // A position outside sortedIndices leaves dataIndex at -1, and key 0 is searched
            // instead.
            if (i < database.sortedIndices.length && i >= 0) dataIndex = database.sortedIndices[i];
            ContactFile dataStore = database.db;
            // the top bits of the sort key select the group
            int x = Arrays.binarySearch(countList, (dataIndex >= 0 && dataIndex < dataStore.dbVersion) ? dataStore.recordStore.table[dataIndex] >>> 26 : 0);
            // Example: flagged widths {5, 2, 9} sort to {2, 5, 9}; a key of 9 gives x = 2, the
            // loop finds g = 2 in groupWidths, and the contact joins the third group's list. Keys
            // that match no width are skipped, and when widths repeat the first such header gets
            // the contact.
            if (x >= 0) {
                int g = 0;
                while (groupWidths[g] != countList[x]) g++;
                dataList[g].add(dataIndex);
            }
        }
        notifyDataSetChanged();
        // Returns true only if at least one flagged header produced a group.
        return !groups.isEmpty();
    }

    @Override
    final void selectAndRefresh(int offset, boolean showMenu) {
        super.selectAndRefresh(offset, showMenu);
        // The search bar is shown only while a group is expanded, that is, while expandedPosition
        // is not -1.
        listView.setSearchBarVisibility((listView.expandedPosition != -1) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected final boolean search(Context context, String q) {
        // A null query is treated as empty.
        if (q == null) q = "";
        searchType = database.sortOrder;
        query = new CString(alphabet, q);
        updateSearchMode(3, q);
        if (q.isEmpty()) {
            // An empty query rebuilds the groups from the whole sorted database.
            this.rebuildGroups(context, false);
        } else {

            this.getGroupId(listView.expandedPosition);
            int segmentId = (int) this.getGroupId(listView.expandedPosition);
            for (ValueWrapper gRp : groups) {
                if (gRp.index == segmentId) {
                    break;
                }
            }
            // A non-empty query re-sorts the database within the expanded group, passing that
            // group's id (its header width).
            database.applySort(database.sortOrder, (int) this.getGroupId(listView.expandedPosition), 0, false);
        }
        // In search mode 0 no task runs: the query becomes an empty CString, both counts become
        // database.count, and the list is refreshed at once.
        if (searchMode == 0) {

            resultCount = totalCount;
            query = new CString(alphabet, new byte[1], 0, 0, (short) 0);
            selectedPosition = 0;
            totalCount = database.count;
            resultCount = totalCount;
            notifyDataSetChanged();
            selectAndRefresh(resultCount, true);
        } else {
            // An earlier task that is still running and not yet cancelled is asked to stop before
            // the new query starts.
            if (currentTask != null && currentTask.getStatus() != android.os.AsyncTask.Status.FINISHED && !currentTask.isCancelled()) {
                currentTask.cancel(true);
            }
            selectedPosition = 0;
            resultCount = 0;
            currentTask = new SearchTask(this, 6, sortOrder, aggressionLevel);
            // The thread pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the serial queue.
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        }
        return true;
    }

    @Override
    final void reset() {
        selectedPosition = 0;
        resultCount = 0;
    }

    private boolean isSearchActive() {
        // Search counts as active only when a search_bar EditText is found from the list's root
        // view and its text is non-empty.
        EditText search = (EditText) listView.getRootView().findViewById(R.id.search_bar);
        if (search != null) search.getText();
        boolean isActive = (search != null) && !TextUtils.isEmpty(search.getText().toString());
        return isActive;
    }

    @Override
    public final ArrayList<Integer> getMatchIndexes() {
        return super.getMatchIndexes();
    }

    @Override
    public final ArrayList<Integer> getChildIndexes(int position) {
        // While searching, the shared matchIndexes list is returned; otherwise the caller gets a
        // new copy of the group's child list, so changes to it leave childMap untouched.
        return isSearchActive() ? matchIndexes : new ArrayList<Integer>(childMap.get(groups.get(position).value));
    }
}

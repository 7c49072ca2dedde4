/*
 * Binds a list of FileEntry items to rows of a file list in a DatabaseManagerActivity. getView
 * reuses rows through a ViewHolder kept in the view tag. It picks an entry animation by whether
 * ClientRegistry reports the path as registered, and an icon and tint by whether the entry is a
 * directory. It also formats the last-modified time and shows a checkbox only for files. Each bind
 * attaches a new FileCheckedListener holding the adapter and the entry. The static getters hand
 * that listener the adapter's listener and selection callback.
 */
package app.core;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class FileListAdapter extends BaseAdapter {
    public FileListListener listener;
    private ArrayList<FileEntry> items;
    private DatabaseManagerActivity activity;
    private SelectionCallback selection;
    
    public static FileListListener getListener(FileListAdapter fileListAdapter) {
        return fileListAdapter.listener;
    }
    
    public static SelectionCallback getSelection(FileListAdapter fileListAdapter) {
        return fileListAdapter.selection;
    }
    
    public final Object getItem(int position) {
        return this.items.get(position);
    }
    
    /**
     * The raw list is cast without checking, so a non-FileEntry element fails with
     * ClassCastException only when getView reaches it.
     */
    public FileListAdapter(ArrayList items, DatabaseManagerActivity activity, SelectionCallback selection) {
        this.items = (ArrayList<FileEntry>)items;
        this.activity = activity;
        this.selection = selection;
    }
    
    public final int getCount() {
        return this.items.size();
    }
    
    public final long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }
    
    public final View getView(final int position, View view, final ViewGroup root) {
        ViewHolder viewHolder;
        if (view == null) {
            // attachToRoot is false because the list view attaches the returned row itself.
            view = LayoutInflater.from(this.activity).inflate(2131492923, root, false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final FileEntry fileEntry = this.items.get(position);
        // Registration is checked again below to set the checkbox, so the animation and the
        // checked state follow the same test.
        if (ClientRegistry.isRegistered(fileEntry.path)) {
            view.setAnimation(AnimationUtils.loadAnimation(this.activity, 2130772003));
        }
        else {
            view.setAnimation(AnimationUtils.loadAnimation(this.activity, 2130772009));
        }
        if (fileEntry.isDirectory) {
            viewHolder.iconView.setImageResource(2131623942);
            // getColor with a theme exists from API 23. Older versions fall back to a fixed color
            // integer.
            if (Build.VERSION.SDK_INT >= 23) {
                viewHolder.iconView.setColorFilter(this.activity.getResources().getColor(2131099717, this.activity.getTheme()));
            }
            else {
                this.activity.getResources();
                viewHolder.iconView.setColorFilter(-12627531);
            }
            // 4 is View.INVISIBLE, which hides the box but keeps its space so rows stay aligned.
            viewHolder.checkBox.setVisibility(4);
        }
        else {
            viewHolder.iconView.setImageResource(2131623941);
            if (Build.VERSION.SDK_INT >= 23) {
                viewHolder.iconView.setColorFilter(this.activity.getResources().getColor(2131099715, this.activity.getTheme()));
            }
            else {
                this.activity.getResources();
                viewHolder.iconView.setColorFilter(-12627531);
            }
            // Visibility is reset on every bind, so a recycled row that last showed a directory
            // gets its checkbox back.
            viewHolder.checkBox.setVisibility(0);
        }
        viewHolder.iconView.setContentDescription(fileEntry.name);
        viewHolder.titleView.setText(fileEntry.name);
        final DateFormat mediumDateFormat = android.text.format.DateFormat.getMediumDateFormat(this.activity);
        final DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.activity);
        final Date date = new Date(fileEntry.lastModified);
        // The first ".." entry is the parent folder and has no date
        if (position == 0 && fileEntry.name.startsWith("..")) {
            viewHolder.dateView.setText(2131820791);
        }
        else {
            // The format resource receives the medium date first and the time second.
            viewHolder.dateView.setText(String.format(this.activity.getString(2131820792), mediumDateFormat.format(date), timeFormat.format(date)));
        }
        // Only visible checkboxes get a checked state. A file named ".." at position 0 is hidden
        // here as well, since the directory branch did not cover it.
        if (viewHolder.checkBox.getVisibility() == 0) {
            if (position == 0 && fileEntry.name.startsWith("..")) {
                viewHolder.checkBox.setVisibility(4);
            }
            if (ClientRegistry.isRegistered(fileEntry.path)) {
                viewHolder.checkBox.setChecked(true);
            }
            else {
                viewHolder.checkBox.setChecked(false);
            }
        }
        // Replacing the listener on every bind keeps a recycled row from reporting changes for the
        // entry it showed before.
        viewHolder.checkBox.setOnCheckedChangedListener(new FileCheckedListener(this, fileEntry));
        return view;
    }
    
    /**
     * Looks up the four child views once per inflated row, so rebinding skips findViewById.
     */
    final class ViewHolder
    {
        private FileListAdapter outer = FileListAdapter.this;
        TextView titleView;
        TextView dateView;
        ImageView iconView;
        CheckBoxView checkBox;

        ViewHolder(View itemView) {
            this.titleView = itemView.findViewById(2131296591);
            this.dateView = itemView.findViewById(2131296596);
            this.iconView = itemView.findViewById(2131296635);
            this.checkBox = itemView.findViewById(2131296577);
        }
    }
}

/*
 * RecyclerView adapter that shows a static list of AppUpdateInfo entries, one row each with a
 * title, an action button, a progress view and a hidden menu opened by a circular reveal. The
 * action button starts a download depending on the entry's status code. The download listener is
 * kept in a static map by database name, so rebinding a row can reattach its progress view. Moving
 * a row reorders the list and saves the names of available entries to SharedPreferences. It then
 * refreshes the shared ContactDatabase order and reloads the cache store.
 */
package app.core;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter listing the available databases.
 */
public final class DatabaseAdapter extends RecyclerView.Adapter implements DragCallback.ItemMoveListener {
	/**
	 * Shared ContactDatabase taken from DatabaseCache; its listOrder is re-read after every move.
	 */
	ContactDatabase controller;
	/**
	 * Static, so the static helpers below act on the list of the most recently built adapter; the
	 * constructor replaces it with an empty list.
	 */
	public static ArrayList items;
	/**
	 * Download listeners keyed by database name: added on an action click, looked up on bind and
	 * recycle, removed by cancelDownload.
	 */
	static HashMap<String, DatabaseDownloader.DownloadListener> downloadTasks = new HashMap<>();
    /**
     * Context for dialogs and toasts, and source of the window metrics used by the reveal
     * animation.
     */
    public final DatabaseManagerActivity activity;
    
    /**
	 * View holder for a database entry.
	 */
    
    public final class DatabaseItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		/**
		 * The Title view.
		 */
		public TextView titleView;
		/**
		 * The Action button.
		 */
		public IconButton actionButton;
		/**
		 * The Progress view.
		 */
		public DownloadProgressView progressView;
		/**
		 * Menu buttons are only compared by identity in onClick to choose the action.
		 */
		private IconButton infoButton;
		private IconButton closeButton;
		private IconButton expandButton;
		private IconButton deleteButton;
		private IconButton moveDownButton;
		private IconButton moveUpButton;
		LinearLayout menuLayout;
		/**
		 * Set by onBindViewHolder; the info button reads it instead of looking up the position.
		 */
		public AppUpdateInfo item;
		final DatabaseAdapter adapter = DatabaseAdapter.this;

		/**
		 * Instantiates a new database item view holder.
		 *
		 * @param view the view
		 */


		public DatabaseItemViewHolder(View view) {
			// Every button routes to this holder's onClick, which dispatches by comparing the
			// clicked view.
			super(view);
			this.titleView = view.findViewById(R.id.database_title);
			this.expandButton = view.findViewById(R.id.button_7);
			this.closeButton = view.findViewById(R.id.button_6);
			this.moveUpButton = view.findViewById(R.id.db_move_up);
			this.moveDownButton = view.findViewById(R.id.db_move_down);
            this.deleteButton = view.findViewById(R.id.button_delete);
			this.infoButton = view.findViewById(R.id.button_2);
			this.actionButton = view.findViewById(R.id.button);
			this.progressView = view.findViewById(R.id.download_progress);
			this.menuLayout = view.findViewById(R.id.toggle_menu);
			
			this.expandButton.setOnClickListener(this);
			this.closeButton.setOnClickListener(this);
			this.moveUpButton.setOnClickListener(this);
			this.moveDownButton.setOnClickListener(this);
            this.deleteButton.setOnClickListener(this);
			this.infoButton.setOnClickListener(this);
			this.actionButton.setOnClickListener(this);
			this.actionButton.setOnLongClickListener(new TagToastLongClickListener(this, DatabaseAdapter.this));
			// The menu starts collapsed; onBindViewHolder hides it again because holders are
			// reused.
			this.menuLayout.setVisibility(View.GONE);
			
		}
		
		@Override
		public void onClick(View view) {

            // Buttons that onBindViewHolder made non-clickable (status 1 and 2) are ignored here.
            if (! view.isClickable()) return;

            // Expanding returns early so the collapse at the end of this method does not undo it.
            if (view == this.expandButton) {
				// Before API 21 there is no circular reveal, so the menu is simply shown.
				if (Build.VERSION.SDK_INT < 21) {
					this.menuLayout.setVisibility(View.VISIBLE);
					return;
				}
				else {
					DisplayMetrics dm = new DisplayMetrics();
					activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels;
					
					// The reveal centre treats the row as screen-wide: with a 1080 px screen and a
					// 96 px button, x = 1032, y = 48 and the radius is hypot(1032, 48) ≈ 1033.
					int x = width - expandButton.getWidth() / 2;
					int y = expandButton.getHeight() / 2;
					
					float finalRadius = (float)Math.hypot(x, y);
					Animator anim = ViewAnimationUtils.createCircularReveal(this.menuLayout, x, y, 0, finalRadius);
					// The menu must be visible before the animation starts, or the reveal is not
					// seen.
					this.menuLayout.setVisibility(View.VISIBLE);

					anim.start();
					return;
				}
			}
			else if (view == this.closeButton) {
				// The menu is collapsed below, as after every other action
			}
			else if (view == this.deleteButton) {
                // Deletion only happens through DatabaseDeleteListener on the positive button;
                // "no" and cancel go to their own listeners.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);

                builder.setTitle(R.string.title_confirm_delete_database);
                builder.setMessage(R.string.description_confirm_delete_database);

                builder.setPositiveButton(android.R.string.yes, new DatabaseDeleteListener(this));

                builder.setNegativeButton(android.R.string.no, new DismissClickListener(this));

                builder.setOnCancelListener(new CancelDismissListener(this));

                AlertDialog alert = builder.create();

                alert.show();

            }
			else if (view == this.moveUpButton) {
				int pos = this.getAdapterPosition();
				// The top row cannot move up.
				if (pos > 0) onItemMove(pos, pos - 1);
			}
			else if (view == this.moveDownButton) {
				int pos = this.getAdapterPosition();
				// The last row cannot move down.
				if (pos < items.size() - 1) onItemMove(pos, pos + 1);
			}
			else if (view == this.actionButton) {
			    int pos = this.getAdapterPosition();

				AppUpdateInfo item = (AppUpdateInfo)items.get(pos);
				
				// The button is swapped for an empty progress view before the status is checked.
				this.actionButton.setVisibility(View.GONE);
				this.progressView.setVisibility(View.VISIBLE);
				this.progressView.setProgress(0);
				

				// The listener is stored under the database name so a later bind can hand it the
				// row's progress view again.
				DatabaseDownloadListener task = new DatabaseDownloadListener(this);
				
				downloadTasks.put(item.name, task);
				
				task.onFinished(this.progressView);
				
				// Status codes as returned by AppUpdateInfo.statusCode()
				switch(item.statusCode()) {
					// Codes 1 and 5 only show a toast and 2 asks for an app update; only 3, 4 and
					// 6 start a DatabaseDownloadTask.
					case 1:
					case 5:
						Toast.makeText(activity, "Database is up to date!", Toast.LENGTH_SHORT).show();
						break;
						
					case 2:
						Toast.makeText(activity, "Please update App!", Toast.LENGTH_SHORT).show();
						break;
						
					case 3:
					case 4:
					case 6:

                        new DatabaseDownloadTask(activity, task, item).execute();

						break;
						
					default:
						Toast.makeText(activity, "Internal Error!", Toast.LENGTH_SHORT).show();
				}
				
				
				// The progress view is marked active and redrawn whatever case was taken.
				this.progressView.active = true;
				this.progressView.invalidate();
				
			}
			else if (view == this.infoButton) {
				AssetReader.showInfo(activity, item.name, item);
			}
			
					
			// Every branch except expand ends here, collapsing the menu with a reverse reveal from
			// the full radius down to 0.
			if (Build.VERSION.SDK_INT < 21) {
				this.menuLayout.setVisibility(View.GONE);
				
			}
			else {
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				
				int x = width - expandButton.getWidth() / 2;
				int y = expandButton.getHeight() / 2;

				float finalRadius = (float)Math.hypot(x, y);
				Animator anim = ViewAnimationUtils.createCircularReveal(this.menuLayout, x, y, finalRadius, 0);

				// CollapseListener runs at the end of the animation.
				anim.addListener(new CollapseListener(this));

				anim.start();
			}
			
			
		}
	}
	
	/**
	 * Instantiates a new database adapter.
	 *
	 * @param activity the activity
	 */
	public DatabaseAdapter(DatabaseManagerActivity activity) {
		
		this.activity =  activity;	
		
		// If the cache has no store yet, its current database is cleared and a new ContactDatabase
		// is created, so adapter and cache share one instance.
		DatabaseCache cache = DatabaseCache.getInstance2(activity);
		if (cache.store == null) {
			cache.currentDb = null;
			cache.store = new ContactDatabase(cache.appContext);
		}
		this.controller = cache.store;


		// The static list is reset, dropping entries left by an earlier adapter.
		items = new ArrayList();

	}
	
	/**
	 * Mark downloading.
	 *
	 * @param dbName the db name
	 */
	public static void markDownloading(String dbName) {
		// Only the first entry with a matching name is marked; null entries are skipped.
		if (items == null) return;
		for (AppUpdateInfo item : (ArrayList<AppUpdateInfo>)items) {
			if (item != null && dbName.equals(item.name)) {
				item.downloading = true;
				return;
			}
		}
	}
	
	/**
	 * Sets the version of an item.
	 *
	 * @param dbName      the db name
	 * @param versionCode the version code
	 */
	public static void setItemVersion(String dbName, String versionCode) {
		if (items == null) return;
		for (AppUpdateInfo item : (ArrayList<AppUpdateInfo>)items) {
			// The version code is written into errorMessage of the first matching entry.
			if (item.name.equals(dbName)) {
				item.errorMessage = versionCode;
				return;
			}
		}
	}
	
	/**
	 * Cancel download.
	 *
	 * @param dbName the db name
	 */
	public static void cancelDownload(String dbName) {
		// Nothing to do when no download listener is stored.
		if (downloadTasks == null || downloadTasks.isEmpty()) return;
		
		for (AppUpdateInfo item : (ArrayList<AppUpdateInfo>)items) {
			if (item.name.equals(dbName)) {
				// The listener is only removed from the map; nothing here stops it.
				downloadTasks.remove(dbName);
			}
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}


	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
		// For a recycled row with a bound item, its listener gets null where binding passes the
		// progress view.
		DatabaseItemViewHolder itemHolder = (DatabaseItemViewHolder)holder;
		if (itemHolder != null && itemHolder.item != null) {
			DatabaseDownloader.DownloadListener task = downloadTasks.get(itemHolder.item.name);
			if (task != null) {
				task.onFinished(null);
			}
			
		}
		super.onViewRecycled(itemHolder);
	}
	
	@NonNull
	@Override
	public DatabaseAdapter.DatabaseItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
																	 int ViewType) {
		// attachToRoot is false because RecyclerView attaches the row itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db_entry_layout,
			parent, false);
		
		return new DatabaseAdapter.DatabaseItemViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		DatabaseAdapter.DatabaseItemViewHolder itemHolder = (DatabaseAdapter.DatabaseItemViewHolder)holder;
		AppUpdateInfo item = (AppUpdateInfo)items.get(position);
		
		itemHolder.item = item;

		itemHolder.menuLayout.setVisibility(View.GONE);
		
		if (item != null) {
			
			itemHolder.titleView.setText(item.label);
				// Entries that are available or being downloaded are shown in bold.
				itemHolder.titleView.setTypeface(null,	(item.available || item.downloading)
														? Typeface.BOLD : Typeface.NORMAL);

			DatabaseDownloader.DownloadListener task = downloadTasks.get(item.name);
			// Status 6 shows a clickable warning icon and returns before the download check and
			// before the tag is set.
			if (item.statusCode() == 6) {
				itemHolder.actionButton.setVisibility(View.VISIBLE);
				itemHolder.actionButton.setImageResource(R.drawable.ic_baseline_warning_24);
				itemHolder.actionButton.setClickable(true);
				itemHolder.progressView.setVisibility(View.GONE);
				return;
			}

			// A running download takes over the progress view
			if (task != null && ! item.downloading) {
				// Only when a listener exists and the item is not flagged downloading is the empty
				// progress view re-attached to it.
				itemHolder.actionButton.setVisibility(View.GONE);
				itemHolder.progressView.setVisibility(View.VISIBLE);
				itemHolder.progressView.setProgress(0);
				itemHolder.progressView.active = true;
				itemHolder.progressView.invalidate();
				task.onFinished(itemHolder.progressView);
				return;
			}

			itemHolder.progressView.setVisibility(View.GONE);
			itemHolder.actionButton.setVisibility(View.VISIBLE);
			switch (item.statusCode()) {
				case 1:
					itemHolder.actionButton.setImageResource(R.drawable.ic_baseline_check_circle_outline_24);
					itemHolder.actionButton.setClickable(false);
					break;
					
				case 2:
					itemHolder.actionButton.setImageResource(R.drawable.ic_db_app_update);
					itemHolder.actionButton.setClickable(false);
					break;
					
				case 3:
					itemHolder.actionButton.setImageResource(R.drawable.ic_db_update);
					itemHolder.actionButton.setClickable(true);
					break;
					
				case 4:
					itemHolder.actionButton.setImageResource(R.drawable.ic_db_download);
					itemHolder.actionButton.setClickable(true);
					break;

				// Status 5 shows a full progress bar instead of the button.
				case 5:
					itemHolder.actionButton.setVisibility(View.GONE);
					itemHolder.progressView.setVisibility(View.VISIBLE);
					itemHolder.progressView.setProgress(100f);
					break;
				
				default:
					// Unknown codes show a help icon and keep whatever clickability the reused
					// button had.
					itemHolder.actionButton.setImageResource(R.drawable.ic_baseline_help_24);
					break;
			}

			// The tag carries the item's extra for the long-click listener.
			itemHolder.actionButton.setTag(item.extra());

		}
	}
	
	@Override
	public boolean onItemMove(int fromPos, int toPos) {
		
        // Adjacent swaps shift the rows in between: moving 0 to 2 swaps (0,1) then (1,2), so A,B,C
        // becomes B,C,A.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap((List<AppUpdateInfo>)items, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap((List<AppUpdateInfo>)items, i, i - 1);
            }
        }

		
		ContactDatabase controller = this.controller;
		Context context = this.activity;
		List list = items;

		// Store the names of the available databases, separated by '|'
		StringBuilder builder = new StringBuilder();
		// Names are wrapped in bars, e.g. available a and b give "|a|b|"; with none available the
		// string is just "|". Unavailable entries are left out.
		builder.append('|');
		for (int i = 0; i < list.size(); i++) {
			AppUpdateInfo entry = (AppUpdateInfo)list.get(i);
			if (entry.available) {
				builder.append(entry.name).append('|');
			}
		}
		String order = builder.toString();
		SharedPreferences.Editor editor = context.getSharedPreferences("ContactsDBControllerPref", Context.MODE_PRIVATE).edit();
		editor.putString("ListOrder", order);
		// commit writes synchronously, so readListOrder on the next line sees the new value.
		editor.commit();
		controller.listOrder = controller.readListOrder(context);
		// The drawer's catalogue takes the new order at once, keeping the current location.
		DatabaseCache.getInstance2(context).reloadStore();

		// The list is already reordered when RecyclerView is told about the move.
		notifyItemMoved(fromPos, toPos);

		return true;
	}
}

/*
 * Runs main-screen startup prompts once the activity is alive. It sets the action bar title from
 * the current location and checks the caller-ID install. It then shows at most one of: the next
 * tip dialog, a stored or session-supplied notification snackbar, or the first-run permission and
 * rating dialog. An in-app tip snackbar is shown separately when a tip index above zero is stored.
 */
package app.core;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nortetec.elist.install.CallerIDInstaller;
import com.nortetec.elist.main.MainActivity;

public final class NotificationTipRunnable implements Runnable {
	private MainActivity activity;
	private View	view;
	/**
	 * Action bar whose title is set from the current location, or the app name when there is none.
	 */
	private ActionBar callback;

	public NotificationTipRunnable(MainActivity activity, View view, ActionBar callback) {
		this.activity = activity;
		this.view = view;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Does nothing once the activity is finishing or no view was given, since dialogs and
		// snackbars need a live activity.
		if(!activity.isFinishing() && view  != null) {
			ContactFile currentLocation = this.activity.getCurrentLocation(false);
			this.callback.setTitle(currentLocation != null ? currentLocation.dbLabel : activity.getString(R.string.app_name));
			// Stored notification string; empty means none, and then the app session is asked for
			// one.
			String notificationToShow = FeatureFlags.getStringPref(activity, "NotificationIdToShow", "");
			CallerIDInstaller.checkInstallation(activity);
			int tipIndexToShow = FeatureFlags.getIntPref(activity, "TipAlertToShow");
			boolean isEnterpriseNotification = false;
			// Only a notification that comes from the session query marks
			// isEnterpriseNotification; a stored preference value leaves it false.
			if (notificationToShow.isEmpty())
			{
				Bundle info = new Bundle();
				info.putString("ACTION", "GET_BLOCKED_NOTIFICATION_INFO");
				Bundle result = AppSession.getInstance().handleQuery(info);
				if (result != null)
				{
					notificationToShow = result.getString("BLOCKED_NOTIFICATION", "");
				}
				isEnterpriseNotification = !notificationToShow.isEmpty();
				Logger2.log("AdClient/ Notification", "notification to show from adClient=" + notificationToShow);
			}

            ConfirmDialogBuilder confirmDialogBuilder = new ConfirmDialogBuilder(this.activity);
            // The branches are exclusive and checked in order: a nextTip of -1 is skipped, a tip
            // index below tipCount shows the tip dialog, then a notification, then the first-run
            // path.
            if (confirmDialogBuilder.nextTip == -1) {
                confirmDialogBuilder.skip();
            } else if (confirmDialogBuilder.nextTip < confirmDialogBuilder.tipCount) {
                AlertDialog dialog = confirmDialogBuilder.build(confirmDialogBuilder.nextTip == -1);
                dialog.setOnShowListener(new NotificationShowListener(this));
                dialog.show();
            } else if (!notificationToShow.isEmpty() && notificationToShow.contains("|")) {
                int sepLoc1 = notificationToShow.indexOf("|");
                // Fewer than three bars makes a substring call throw, and a non-numeric first
                // field makes parseLong throw.
                long displayAfterUtc = Long.parseLong(notificationToShow.substring(0, sepLoc1));
                int sepLoc2 = notificationToShow.indexOf("|", sepLoc1 + 1);
                String notificationId = notificationToShow.substring(sepLoc1 + 1, sepLoc2);
                int sepLoc3 = notificationToShow.indexOf("|", sepLoc2 + 1);
                String title = notificationToShow.substring(sepLoc2 + 1, sepLoc3);
                String body = notificationToShow.substring(sepLoc3 + 1);

                // Shown only once its time is before the current time in milliseconds and the id
                // is non-empty.
                if (displayAfterUtc < System.currentTimeMillis() && !notificationId.isEmpty()) {
                    Context appContext = this.activity.getApplicationContext();
                    // The loader is created lazily from the application context, only when that
                    // context is available.
                    if (MagazineHeaderLoader.instance == null && appContext != null)
                        MagazineHeaderLoader.instance = new MagazineHeaderLoader(appContext.getApplicationContext());
                    // The snackbar appears only when the loader reports that it handled this
                    // notification id.
                    if (MagazineHeaderLoader.instance.handleNotification(this.activity, notificationId, "Notifications")) {
                        MainActivity.showNotificationSnackbar(this.activity, notificationId, title, body, isEnterpriseNotification);
                    }
                }
            } else if (MainActivity.isFirstRun()) {
                // The first-run flag is cleared before requesting permissions, so this branch runs
                // once even if the dialog below fails.
                MainActivity.clearFirstRun();
                PermissionHelper.requestPermissions(activity);
                if (PermissionHelper.hasPermissions(activity)) {
                    try {
                        PermissionDialog.Builder dialogBuilder = new PermissionDialog.Builder(this.activity.getPackageName(), this.activity.getPackageManager().getApplicationLabel(this.activity.getApplicationInfo()).toString());
                        dialogBuilder.showIcon = true;
                        dialogBuilder.supportEmail = "support@mail.example";
                        dialogBuilder.color = activity.getResources().getColor(R.color.rating_dialog_accent);
                        activity.getResources();
                        dialogBuilder.backgroundColor = 0xFF1976D2;
                        activity.getResources();
                        dialogBuilder.accentColor = 0xFF2196F3;
                        dialogBuilder.textColor = 0xFFFFFFFF;
                        dialogBuilder.cancelable = false;
                        dialogBuilder.maxLength = 5;
                        dialogBuilder.showHeader = false;
                        // A color of -1 falls back to the builder's default color.
                        if (dialogBuilder.color == -1) {
                            dialogBuilder.color = dialogBuilder.defaultColor;
                        }
                        // Showing through the fragment manager can throw IllegalStateException
                        // when the activity state does not allow it; that is recorded to
                        // Crashlytics and the dialog is skipped.
                        new PermissionDialog(dialogBuilder.packageName, dialogBuilder.appName, dialogBuilder.defaultColor,
                                dialogBuilder.headerColor, dialogBuilder.bodyColor, dialogBuilder.bodyTextColor,
                                dialogBuilder.showIcon, dialogBuilder.supportEmail, dialogBuilder.color,
                                dialogBuilder.backgroundColor, dialogBuilder.textColor, dialogBuilder.accentColor,
                                dialogBuilder.maxLength, dialogBuilder.iconResId, dialogBuilder.dividerColor,
                                dialogBuilder.cancelable, dialogBuilder.listener).show(activity.getFragmentManager(), "dialog");
                    } catch (IllegalStateException ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }

			// Independent of the branches above, so a tip snackbar can appear together with any of
			// them.
			if (tipIndexToShow > 0) {
				if (TipManager.instance == null) {
					TipManager.instance = new TipManager(this.activity);
				}
				TipManager tipManager = TipManager.instance;
				View anchorView = this.activity.findViewById(R.id.main_coordinator);
				Tip tip = tipManager.tips.get(tipIndexToShow);
				// Duration -2 is Snackbar.LENGTH_INDEFINITE, so it stays until dismissed or acted
				// on.
				Snackbar snackbar = Snackbar.make(anchorView, tip.message, -2);
				FeatureFlags.sendEventFull(this.activity, "Alert", "Received In App", String.valueOf(tipIndexToShow), 0L, tip.name, null);
				snackbar.addCallback(new TipSnackbarCallback(tipManager, this.activity, tipIndexToShow, tip));
				// An action listener is needed for Snackbar to show the action button; the tap
				// only dismisses the snackbar.
				snackbar.setAction(tip.actionText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap only dismisses the snackbar.
					}
				});
				// Stored on the activity so other activity code can reach the snackbar currently
				// shown.
				this.activity.tipSnackbar = snackbar;
				this.activity.tipSnackbar.show();
			}
		}
	}
}

/*
 * When the permission dialog is cancelled, reports SYSTEM_ALERT_WINDOW as denied to MainActivity
 * with request code 2, so the activity handles cancelling through onPermissionsResolved.
 */
package app.core;

import android.content.DialogInterface;

import com.nortetec.elist.main.MainActivity;

public final class PermissionCancelListener implements DialogInterface.OnCancelListener {
  private MainActivity activity;
  public PermissionCancelListener(MainActivity mainActivity) {
    this.activity = mainActivity;
  }
  @Override
  public final void onCancel(DialogInterface dialog) {
    String[] denied = {"android.permission.SYSTEM_ALERT_WINDOW"};
    activity.onPermissionsResolved(2, denied);
  }
}

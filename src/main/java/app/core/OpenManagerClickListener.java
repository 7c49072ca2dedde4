/*
 * Dialog button handler that opens DatabaseManagerActivity, dismisses the dialog and finishes the
 * main activity.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;

import com.nortetec.elist.install.download_screen.DatabaseManagerActivity;
import com.nortetec.elist.main.MainActivity;

public final class OpenManagerClickListener implements DialogInterface.OnClickListener {
   private MainActivity activity;

   public OpenManagerClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.startActivity(new Intent(this.activity, DatabaseManagerActivity.class));
      dialog.dismiss();
      // Finishing after startActivity takes MainActivity out of the back stack, so pressing back
      // from the manager does not return to it.
      this.activity.finish();
   }
}

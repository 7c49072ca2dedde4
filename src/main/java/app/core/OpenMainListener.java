/*
 * Click handler that returns from ViewActivity to MainActivity and marks the launch as coming from
 * within the app.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.nortetec.elist.main.MainActivity;
import com.nortetec.elist.viewscreen.ViewActivity;

public final class OpenMainListener implements View.OnClickListener {
    private ViewActivity activity;
  public OpenMainListener(ViewActivity viewActivity) {
    this.activity = viewActivity;
  }

  @Override
  public final void onClick(View view) {

    Intent intent = new Intent(activity, MainActivity.class);
    // With both flags, an existing MainActivity in the task comes forward with the activities
    // above it cleared, and it receives the intent instead of being recreated.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("INTENT_CALLED_FROM_APP", true);
    activity.startActivity(intent);

  }
  }

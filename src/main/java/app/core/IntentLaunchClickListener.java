/*
 * Click handler for one entry of an action row. It asks the row's fragment to build the intent for
 * the stored index and starts it.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

final class IntentLaunchClickListener implements View.OnClickListener {
    private DetailsFragment.ActionRow holder;
    private int index;

    IntentLaunchClickListener(DetailsFragment.ActionRow actionRow, int i) {
        this.holder = actionRow;
        this.index = i;
    }

    @Override
    public final void onClick(View view) {
        Intent buildActionIntent = this.holder.fragment.buildActionIntent(this.index);
        try {
            // A null intent means the entry has no action, so the click does nothing.
            if (buildActionIntent != null) {
                this.holder.fragment.startActivity(buildActionIntent);
            }
        } catch (ActivityNotFoundException unused) {
            // When no installed app can handle the intent, a short toast (0 is Toast.LENGTH_SHORT)
            // is shown instead of letting the exception escape.
            Toast.makeText(this.holder.fragment.getContext(), this.holder.fragment.getString(R.string.no_app_for_action), 0).show();
        }
    }
}

package app.core;

import android.content.Intent;
import android.view.View;

/**
 * On click, closes the dialog, then opens WebLoginActivity with the int extra ACTION set to 1.
 */
final class OpenActivityClickListener implements View.OnClickListener {
    private AlertDialogRef dialog;
    private EventCategory activity;

    OpenActivityClickListener(EventCategory activity, AlertDialogRef dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent;

        intent = new Intent(activity.getBaseContext(), WebLoginActivity.class);
        intent.putExtra("ACTION", 1);
        dialog.cancel();
        activity.startActivity(intent);
    }
}

package app.core;

import android.content.Intent;
import android.view.View;

final class OpenActivityOnClick implements View.OnClickListener {
    private EventCategory activity;
    private AlertDialogRef dialog;

    OpenActivityOnClick(final EventCategory activity, AlertDialogRef dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Opens ActionActivity with ACTION set to 1, then cancels the dialog passed in.
        Intent intent = new Intent(this.activity.getBaseContext(), ActionActivity.class);
        intent.putExtra("ACTION", 1);
        this.activity.startActivity(intent);
        this.dialog.cancel();
    }
}

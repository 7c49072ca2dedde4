/*
 * Dialog button listener that cancels the dialog on every click, whatever the button index.
 */
package app.core;

import android.content.DialogInterface;

final class CancelOnClickListener implements DialogInterface.OnClickListener{
    private TapCounterClickListener owner;

    CancelOnClickListener( TapCounterClickListener owner ){
        this.owner = owner;
    }

    @Override
    public final void onClick( DialogInterface dialogInterface, int i ){
        dialogInterface.cancel();
    }
}

/*
 * Disables a dialog's positive button, counts 3, 2, 1 on its label one second apart from a
 * background thread, then relabels it and enables it again. Every callback reads the positive
 * button (-1) from the dialog held since construction.
 */
package app.core;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

// Keeps the dialog's positive button disabled during a three second countdown.
public final class CountdownTask extends AsyncTask {
    private AlertDialog dialog;

    private Context context;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Each pass publishes the remaining count before sleeping, so the label reads 3 at once
        // and 1 after two seconds; an interrupt only cuts a sleep short.
        for (int i = 3; i > 0; i--) {
            Integer[] numArr = new Integer[1];
            numArr[0] = Integer.valueOf(i);
            publishProgress(numArr);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Button button = this.dialog.getButton(-1);
        this.context.getResources();
        button.setText("Continue");
        this.dialog.getButton(-1).setEnabled(true);
        // doInBackground always returns null, so the cast hands null to the superclass.
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected final void onProgressUpdate(Object[] values) {
        Button button = this.dialog.getButton(-1);
        this.context.getResources();
        button.setText("Please wait… (" + Integer.toString(((Integer[]) values)[0].intValue()) + ")");
    }

    public CountdownTask(Context cntx, AlertDialog dialogTmp) {
        this.dialog = dialogTmp;
        this.context = cntx;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        this.dialog.getButton(-1).setEnabled(false);
    }
}

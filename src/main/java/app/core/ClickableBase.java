/*
 * Fragment base with a click handler that does nothing and that reports clicks as not consumed by
 * default.
 */
package app.core;

import androidx.fragment.app.Fragment;

import android.view.View;

public abstract class ClickableBase extends Fragment implements View.OnClickListener {

    public void onClick(View view) {
    }

    public boolean consumesClick() {
        return false;
    }
}

package app.core;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.View;

/**
 * An extension of Fragment that implements OnClickListener. Subclasses override onClick.
 *
 */
public abstract class ClickableFragment extends Fragment implements View.OnClickListener {

    /**
     * Not dismissible unless a subclass overrides this.
     */
    public boolean isDismissible() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This line prevents orientation changes from destroying/recreating the fragment.
        setRetainInstance(true);
    }

    /**
     * Ignores clicks unless a subclass overrides it.
     */
    @Override
    public void onClick(View v) {
    }

}

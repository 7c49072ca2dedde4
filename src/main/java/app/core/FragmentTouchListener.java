/*
 * On any touch, switches the host MainActivity to its list fragment with arguments 0, -1 and
 * false.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;

import com.nortetec.elist.main.MainActivity;

final class FragmentTouchListener implements View.OnTouchListener {

    private HomeFragment fragment;

	FragmentTouchListener(HomeFragment fragment_)
    {
        super();
        fragment = fragment_;
    }

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        ((MainActivity) fragment.getActivity()).showListFragment(0, -1, false);
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
      }
    }

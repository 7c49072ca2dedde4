/*
 * Watches the search field of a HomeFragment. Whenever the text becomes non-empty, it asks the
 * hosting MainActivity to show the list fragment with arguments 0, -1 and false. Clearing the text
 * does nothing, and a host that is not a MainActivity fails the cast.
 */
package app.core;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.nortetec.elist.main.MainActivity;

final class SearchTextWatcher2 implements TextWatcher {
    private HomeFragment fragment;

    SearchTextWatcher2(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!TextUtils.isEmpty(s)) {
            ((MainActivity) this.fragment.getActivity()).showListFragment(0, -1, false);
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}

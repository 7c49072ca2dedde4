/*
 * Shows the banner view and two tips over a HomeFragment, and does nothing if the fragment's
 * activity is gone or finishing. It hides the soft keyboard first. The banner ViewStub is inflated
 * on the first run; once inflated the stub leaves the hierarchy, so later runs find the view by
 * banner_view. The current database's name is passed to the banner controller as search text, the
 * view is made visible and its animator scheduled, and TipManager then shows tip 4 on the banner
 * and tip 9 on the anchor view.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;

import com.nortetec.elist.main.MainActivity;

final class ShowStubRunnable implements Runnable {
    private HomeFragment fragment;
    private View anchorView;

    ShowStubRunnable(HomeFragment fragment, View anchorView) {
        super();
        this.fragment = fragment;
        this.anchorView = anchorView;
    }

    @Override
    public final void run() {
        Activity activity = this.fragment.getActivity();
        // The activity can be gone or finishing by the time this runs, and every step below uses
        // it.
        if((activity == null) || (activity.isFinishing())) {
            return;
        }

        View currentFocus = activity.getCurrentFocus();
        if(currentFocus != null) {
            ((InputMethodManager)this.fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        Context context = this.fragment.getContext();
        // TipManager is a lazily created singleton.
        if(TipManager.instance == null) {
            TipManager.instance = new TipManager(context);
        }
        TipManager tipManager = TipManager.instance;
        ViewStub stub = (ViewStub)this.fragment.getActivity().findViewById(R.id.banner_stub);
        if(stub != null) {
            ContactFile db = ((MainActivity)this.fragment.getActivity()).getCurrentLocation(true);
            this.fragment.getContext();
            AppSession session = SmartListApp.getAdClientChecked();
            String dbName = db != null ? db.dbName : null;
            // The search text is set only when both a banner controller and a database name exist.
            if((session.getBannerController() != null) && (dbName != null)) {
                session.bannerController.setSearchText(dbName);
            }
        }

        BaseView tipView = (BaseView)(stub != null ? stub.inflate() : this.fragment.getActivity().findViewById(R.id.banner_view));
        // 0 is View.VISIBLE.
        tipView.setVisibility(0);
        this.fragment.getActivity();
        ((BaseView)tipView).animator.schedule(true, 5000);
        tipManager.showTip(this.fragment.getContext(), 4, tipView, false);
        tipManager.showTip(this.fragment.getContext(), 9, this.anchorView, false);
    }
}

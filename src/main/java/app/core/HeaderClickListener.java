package app.core;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.nortetec.elist.main.MainActivity;

/**
 * A tap on the drawer header closes the drawer and returns to the home screen.
 */
public final class HeaderClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public HeaderClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.drawerLayout != null) {
            activity.drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (!(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment)) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new HomeFragment(), HomeFragment.getTitle()).commit();
        }
    }
}

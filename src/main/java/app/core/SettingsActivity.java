/*
 * Web view activity that sets its title and URL, then runs the base onCreate and sends a "Register
 * Business" screen view.
 */
package app.core;

import android.os.Build;
import android.os.Bundle;

public class SettingsActivity extends WebViewActivity {
    @Override
    public void onCreate(Bundle bundle) {
        // Title and url are assigned before super.onCreate, so they are already set when the base
        // class's onCreate runs.
        this.title = getString(R.string.register_business);
        this.url = (Build.VERSION.SDK_INT >= 21 ? "https:" : "http:") + "//directory.example/register/yp/advert";
        super.onCreate(bundle);
        FeatureFlags.sendScreenView(this, "Register Business");
    }
}

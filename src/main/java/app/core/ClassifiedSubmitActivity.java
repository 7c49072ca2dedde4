/*
 * Opens a fixed classified-submission form in the inherited web view screen, setting its title and
 * url before the parent onCreate runs, then logs a screen view.
 */
package app.core;

import android.os.Bundle;

public class ClassifiedSubmitActivity extends WebViewActivity  {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = getString(R.string.submit_classified);
        url = "https://directory.example/register/yp/formtoregister?classi";
        super.onCreate(savedInstanceState);
        FeatureFlags.sendScreenView(this, "Submit Classified");
    }

}

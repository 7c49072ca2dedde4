/*
 * Responds to the shul alert switch by showing or hiding the owner's favorites layout. It also
 * forwards the new state as the SHUL_ALERT_ENABLED option to the ad client when one is available.
 */
package app.core;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

final class ShulAlertToggleListener implements CompoundButton.OnCheckedChangeListener {
                  private SettingsActivity2 owner;
                  
                  ShulAlertToggleListener(SettingsActivity2 activity) {
                      owner = activity;
                  }
    
    @Override
                  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                      // GONE also removes the layout's space, unlike INVISIBLE.
                      owner.favoritesLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                      
                      Bundle params = new Bundle();
                      params.putBoolean("SHUL_ALERT_ENABLED", isChecked);
                      owner.getApplicationContext();
                      // When no client is available, the switch change only affects the layout.
                      if (SmartListApp.getAdClientChecked() != null) {
                          owner.getApplicationContext();
                          SmartListApp.getAdClientChecked().applyOptions(params);
                      }
                  }
  }

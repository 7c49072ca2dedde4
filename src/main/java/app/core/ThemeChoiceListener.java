/*
 * Maps the checked radio button to a theme code and applies it. Dark gives 0, light gives 2, and
 * any other id gives 1. It then recreates the owning settings activity.
 */
package app.core;

import android.widget.RadioGroup;

final class ThemeChoiceListener implements RadioGroup.OnCheckedChangeListener{
    private SettingsActivity2 owner;

    ThemeChoiceListener( SettingsActivity2 owner ){
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged( RadioGroup radioGroup, int i ){
        int v;
        switch ( i ){
            case R.id.dark:
                v = 0;
                break;
            case R.id.light:
                v = 2;
                break;
            default:
                v = 1;
        }
        DelegateFactory.applyTheme( v );
        owner.recreate();
    }
}

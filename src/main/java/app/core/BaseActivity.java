package app.core;

import android.app.Activity;

/**
 * Common base for activities; it adds no behaviour to Activity.
 */
public class BaseActivity extends Activity 
{
}

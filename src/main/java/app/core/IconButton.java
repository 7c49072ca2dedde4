package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The image button of the app's rows and bars, used from code and from layouts.
 */
public class IconButton extends ImageButton {

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

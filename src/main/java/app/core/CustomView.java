/*
 * View type that adds no behaviour of its own; each of its three constructors passes its arguments
 * straight to BaseView.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;

public class CustomView extends BaseView {

  public CustomView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public CustomView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomView(Context context) {
    super(context);
  }
}

package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The caller ID overlay PopupHost adds to the window manager during a call: the call status, the
 * listing's name and its number. The close button, or a touch outside once that is allowed,
 * removes it and tells the listener.
 */
public final class ActionHost extends FrameLayout implements View.OnClickListener {

    /**
     * Told when the user dismisses the popup.
     */
    public interface Listener {
        void dismiss();
    }

    Listener listener;
    int offsetY;
    WindowManager windowManager;
    Context context;
    View contentView;
    private boolean closeOnOutsideTouch = true;

    public ActionHost(Context context, boolean incoming, String status, String name, String number) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.contentView = LayoutInflater.from(context).inflate(R.layout.callerid_popup, this, true);
        ((TextView) contentView.findViewById(R.id.callerid_status)).setText(status);
        ((TextView) contentView.findViewById(R.id.callerid_name)).setText(name);
        ((TextView) contentView.findViewById(R.id.callerid_number)).setText(number);
        contentView.findViewById(R.id.callerid_close).setOnClickListener(this);
        // A quarter of the screen down, below the caller shown by the phone's own call screen.
        this.offsetY = context.getResources().getDisplayMetrics().heightPixels / 4;
    }

    public final void setShouldCloseOnOutsideTouch(boolean close) {
        this.closeOnOutsideTouch = close;
    }

    /**
     * Removes the popup from the screen if it is shown there.
     */
    public final void close() {
        try {
            if (getParent() != null) {
                windowManager.removeView(this);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onClick(View view) {
        dismissPopup();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (closeOnOutsideTouch) {
                dismissPopup();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void dismissPopup() {
        close();
        if (listener != null) {
            listener.dismiss();
        }
    }
}

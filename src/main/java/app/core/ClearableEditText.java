package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An edit text with a trailing clear icon: the icon shows while there is text (clearVisible 1)
 * and a tap on it clears the text. Subclasses may put another icon in its place.
 */
public class ClearableEditText extends AppCompatEditText implements View.OnTouchListener {

    /** The icon at the end of the field while its action is available. */
    Drawable currentIcon;
    /** Whether the end icon is drawn (true) or only keeps its space. */
    boolean actionVisible = true;
    /** 0 no icon, 1 the clear icon shows; subclasses use other values for their own icon. */
    int clearVisible;
    private Drawable clearIcon;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    void init() {
        clearIcon = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel).mutate();
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        currentIcon = clearIcon;
        setOnTouchListener(this);
        addTextChangedListener(new EmptyTextWatcher(this));
        if (getText() == null || getText().length() == 0) {
            hideClearButton();
        } else {
            showClearButton();
        }
    }

    public void setActionVisible(boolean visible) {
        actionVisible = visible;
        if (currentIcon != null) {
            currentIcon.setAlpha(visible ? 255 : 0);
        }
    }

    /**
     * Gives touches back to the clear icon after another listener had them.
     */
    public void setClearButtonOnTouchListener() {
        setOnTouchListener(this);
    }

    void showClearButton() {
        currentIcon = clearIcon;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
        clearVisible = 1;
    }

    void hideClearButton() {
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], null, getCompoundDrawables()[3]);
        clearVisible = 0;
    }

    void clearText() {
        setText("");
    }

    /**
     * A touch released over the end icon runs its action; other touches go on to the field.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - end.getBounds().width()) {
            clearText();
            return true;
        }
        return false;
    }
}

package app.core;

/**
 * Callbacks for size changes and open/close toggles; subclasses override what they need.
 */
public class ChangeListener {

    public void onDimensionsChanged(int newWidth, int newHeight){

    }

    /**
     * The base version returns false; subclasses return their own result.
     */
    public boolean onToggle(boolean open){

        return false;
    }

}

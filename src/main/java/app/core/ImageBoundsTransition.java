package app.core;

import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;

/**
 * The shared-element move of a magazine image from the list into its details: bounds, transform
 * and image matrix change together.
 */
public final class ImageBoundsTransition extends TransitionSet {
    public ImageBoundsTransition() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds()).addTransition(new ChangeTransform()).addTransition(new ChangeImageTransform());
    }
}

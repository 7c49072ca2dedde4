/*
 * Decoder that wraps a Drawable source in a u12cu628; its check method returns true for every
 * source and options.
 */
package app.core;

import android.graphics.drawable.Drawable;

import app.core.u12cu628;
import app.core.u14d8;
import app.core.u406;

public final class DrawableDecoder implements u14d8 {
    @Override
    public final u406 Ꮧ(Object source, int width, int height, DecodeOptions options) {
        // A source that is not a Drawable throws ClassCastException, and a null source gives null.
        Drawable drawable = (Drawable)source;
        return drawable != null?new u12cu628(drawable):null;
    }

    @Override
    public final boolean Ꮧ(Object source, DecodeOptions options) {
        return true;
    }
}

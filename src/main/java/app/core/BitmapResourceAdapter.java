/*
 * Adapts an EncodedData resource to the ResourceAdapter contract. It reports the resource's class
 * and estimates its memory as the render callback's pool size plus the bytes of the bitmap on
 * screen. On recycle it stops the resource and returns its bitmap and frames to their pools. As an
 * ActionCallback, execute prepares the fallback bitmap for drawing, so it must run while that
 * bitmap is still set, before recycle clears it.
 */
package app.core;

import android.graphics.Bitmap;

public final class BitmapResourceAdapter extends ResourceAdapter<EncodedData> implements ActionCallback {
    public BitmapResourceAdapter(EncodedData encodedData) {
        super(encodedData);
    }

    @Override
    public final Class<EncodedData> getResourceClass() {
        return EncodedData.class;
    }

    // The callback's pool size plus the bytes of the bitmap currently shown.
    @Override
    public final int getSize() {
        RenderState state = resource.frames.renderState;
        // The current frame's bitmap is used when a frame is set, otherwise the fallback bitmap,
        // so at least one of the two must be non-null when this is called.
        return state.callback.getPoolSize() + BitmapSizer.getByteCount(
                (state.currentFrame != null ? state.currentFrame.bitmap : state.fallbackBitmap).getWidth(),
                (state.currentFrame != null ? state.currentFrame.bitmap : state.fallbackBitmap).getHeight(),
                (state.currentFrame != null ? state.currentFrame.bitmap : state.fallbackBitmap).getConfig());
    }

    // Stops the resource and hands every held bitmap and frame back to its pool.
    @Override
    public final void recycle() {
        EncodedData encodedData = resource;
        // The resource is stopped and flagged recycled before the render state is torn down.
        encodedData.stop();
        encodedData = resource;
        encodedData.recycled = true;
        RenderState state = encodedData.frames.renderState;
        state.pendingFrames.clear();
        if (state.fallbackBitmap != null) {
            BitmapPool pool = state.bitmapPool;
            pool.put(state.fallbackBitmap);
            state.fallbackBitmap = null;
        }
        state.running = false;
        FrameCache cache;
        // Each of the three frame slots is returned to the frame cache and then nulled, so the
        // state no longer points at a frame the cache may hand out again.
        if (state.currentFrame != null) {
            cache = state.frameCache;
            cache.put(state.currentFrame);
            state.currentFrame = null;
        }
        if (state.nextFrame != null) {
            cache = state.frameCache;
            cache.put(state.nextFrame);
            state.nextFrame = null;
        }
        if (state.pendingFrame != null) {
            cache = state.frameCache;
            cache.put(state.pendingFrame);
            state.pendingFrame = null;
        }
        // The callback is notified only after the state has released all of its bitmaps and
        // frames.
        state.callback.notifyReady();
        state.released = true;
    }

    @Override
    public final void execute() {
        EncodedData encodedData = resource;
        RenderState state = encodedData.frames.renderState;
        Bitmap bitmap = state.fallbackBitmap;
        bitmap.prepareToDraw();
    }
}

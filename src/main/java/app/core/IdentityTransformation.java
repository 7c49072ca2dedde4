/*
 * A no-op Transformation kept as a single shared instance: transform returns the given resource
 * unchanged at any size, and updateDiskCacheKey adds nothing to the digest.
 */
package app.core;

import android.content.Context;

import java.security.MessageDigest;

public final class IdentityTransformation<T> implements Transformation<T> {
    private static final IdentityTransformation INSTANCE = new IdentityTransformation();

    /**
     * One raw instance serves every type parameter, because transform never looks inside the
     * resource.
     */
    public static <T> IdentityTransformation<T> getInstance() {
        return INSTANCE;
    }

    private IdentityTransformation() {
    }

    @Override
    public final Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}

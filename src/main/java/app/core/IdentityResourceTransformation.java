/*
 * Transcoder that returns the resource it is given unchanged.
 */
package app.core;

public final class IdentityResourceTransformation<Z> implements Transcoder<Z, Z> {

    /**
     * One stateless instance is shared, and get casts it to whatever type parameter the caller
     * needs.
     */
    private static final IdentityResourceTransformation<?> INSTANCE = new IdentityResourceTransformation();

    @SuppressWarnings("unchecked")
    public static <Z> IdentityResourceTransformation<Z> get() {
        return (IdentityResourceTransformation<Z>) INSTANCE;
    }

    @Override
    public final Resource<Z> transcode(Resource<Z> resource, LoadOptions loadOptions) {
        return resource;
    }
}

/*
 * Converts a Resource of Z into a Resource of R according to DecodeOptions.
 */
package app.core;

public interface ResourceTranscoder<Z, R>
{
    public abstract Resource<R> transcode(Resource<Z> resource, DecodeOptions decodeoptions);
}

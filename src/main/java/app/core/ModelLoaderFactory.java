/*
 * Creates a ModelLoader from T to Y for a given ImageSource.
 */
package app.core;

public interface ModelLoaderFactory<T, Y>
{
    public abstract ModelLoader<T, Y> build(ImageSource imagesource);
}

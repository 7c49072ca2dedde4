package app.core;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads data from {@link android.net.Uri}s with the http and https schemes by turning
 * them into {@link UrlModel}s and passing these to a delegate loader.
 *
 * @param <Data> The type of data that will be loaded from {@link android.net.Uri}s.
 */
public final class UriLoader<Data> implements ModelLoader<Uri, Data> {
  /**
   * Always builds an InputStream loader from the registry's UrlModel loader.
   */
  public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
    @Override public ModelLoader<Uri, InputStream> build(LoaderRegistry multiFactory) {
      return new UriLoader<>(multiFactory.loaderFor(UrlModel.class, InputStream.class));
    }
  }

  /**
   * Only the exact lowercase strings "http" and "https" match; other schemes and a null scheme are
   * rejected.
   */
  private static final Set<String> supportedSchemes =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList("http", "https")));

  private final ModelLoader<UrlModel, Data> delegate;

  public UriLoader(ModelLoader<UrlModel, Data> concreteLoader) {
    this.delegate = concreteLoader;
  }

  @Override
  public boolean handles(Uri uri) {
    return supportedSchemes.contains(uri.getScheme());
  }

  @Override
  public LoadData<Data> buildLoadData(Uri uri, int width, int height, LoadOptions options) {
    // Passes the whole URI string with size and options unchanged.
    return delegate.buildLoadData(new UrlModel(uri.toString()), width, height, options);
  }
}

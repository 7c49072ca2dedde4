/*
 * Adapts http and https Uri models to a loader for URL models. handles accepts only those two
 * schemes. buildLoadData wraps the Uri's string form in a UrlModel and passes size and options
 * through unchanged. The Factory asks the registry for the UrlModel-to-InputStream loader to use
 * as the delegate.
 */
package app.core;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads {@link InputStream}s from http/https scheme {@link Uri}s by delegating to a URL loader.
 */
public final class UriModelLoader implements ModelLoader<Uri, InputStream> {
  /**
   * The match is exact and case-sensitive, so "HTTP" or a Uri with no scheme is not handled.
   */
  private static final Set<String> SUPPORTED_SCHEMES = Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList("http", "https")));

  private final ModelLoader<UrlModel, InputStream> delegate;

  @Override
  public final LoadData buildLoadData(Uri uri, int width, int height, LoadOptions options) {
    return delegate.buildLoadData(new UrlModel(uri.toString()), width, height, options);
  }

  @Override
  public final boolean handles(Uri uri) {
    return SUPPORTED_SCHEMES.contains(uri.getScheme());
  }

  /**
   * Factory class for creating {@link UriModelLoader}.
   */
  public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {

    @Override
    public final ModelLoader<Uri, InputStream> build(LoaderRegistry registry) {
      return new UriModelLoader(registry.buildModelLoader(UrlModel.class,
              InputStream.class));
    }
  }

  public UriModelLoader(ModelLoader<UrlModel, InputStream> delegate) {
    this.delegate = delegate;
  }
}

/*
 * String-keyed loader that turns a path or URI string into a Uri and hands it to a Uri loader for
 * the same data type. The three factories build one for InputStream, ParcelFileDescriptor and
 * AssetFileDescriptor data, each taking the matching Uri loader from the registry.
 */
package app.core;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

import app.core.u12cu213;

public final class UriModelLoader2<Data> implements u12cu213<String, Data> {
    private final u12cu213<Uri, Data> uriLoader;

    public UriModelLoader2(u12cu213<Uri, Data> loader) {
        super();
        this.uriLoader = loader;
    }

    @Override
    public final u12cu213.u12c Ꮧ(String model, int width, int height, DecodeOptions options) {
        Uri uri;
        // An empty or null model gives no Uri, so the load returns null.
        if (TextUtils.isEmpty(model)) {
            uri = null;
        } else if (model.charAt(0) == 47) {
            uri = Uri.fromFile(new File(model));
        } else {
            uri = Uri.parse(model);
            if (uri.getScheme() == null) {
                uri = Uri.fromFile(new File(model));
            }
        }

        // Loading is delegated only when the Uri loader accepts this Uri; otherwise the result is
        // null.
        return uri != null && this.uriLoader.Ꮧ(uri)?this.uriLoader.Ꮧ(uri, width, height, options):null;
    }

    @Override
    public final boolean Ꮧ(String model) {
        // Every string is accepted here; rejection happens later, in the load method.
        return true;
    }

    public static final class StreamFactory implements LoaderFactory<String, InputStream> {
        @Override
        public final u12cu213<String, InputStream> build(LoaderRegistry registry) {
            return new UriModelLoader2<>(registry.getModelLoader(Uri.class, InputStream.class));
        }
    }

    public static final class ParcelFileDescriptorFactory implements LoaderFactory<String, ParcelFileDescriptor> {
        @Override
        public final u12cu213<String, ParcelFileDescriptor> build(LoaderRegistry registry) {
            return new UriModelLoader2<>(registry.getModelLoader(Uri.class, ParcelFileDescriptor.class));
        }
    }

    public static final class AssetFileDescriptorFactory implements LoaderFactory<String, AssetFileDescriptor> {
        @Override
        public final u12cu213<String, AssetFileDescriptor> build(LoaderRegistry registry) {
            return new UriModelLoader2<>(registry.getModelLoader(Uri.class, AssetFileDescriptor.class));
        }
    }
}

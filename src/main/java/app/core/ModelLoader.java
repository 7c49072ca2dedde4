/*
 * Contract for turning a model into load data for a given width, height and decode options, with
 * handles deciding whether the loader applies. LoadData bundles a required source cache key,
 * alternate keys and the fetcher that obtains the data.
 */
package app.core;

import java.util.Collections;
import java.util.List;

public interface ModelLoader<Model, Data> {
    boolean handles(Model model);

    ModelLoader.LoadData<Data> buildLoadData(Model model, int width, int height, DecodeOptions decodeOptions);

    public static final class LoadData<Data> {
        public final CacheKey2 sourceKey;
        public final List<CacheKey2> alternateKeys;
        public final DataFetcher<Data> fetcher;

        public LoadData(CacheKey2 sourceKey, DataFetcher<Data> fetcher) {
            // Alternate keys default to an empty list, and this public constructor offers no way
            // to pass others.
            this(sourceKey, Collections.emptyList(), fetcher);
        }

        private LoadData(CacheKey2 sourceKey, List<CacheKey2> alternateKeys, DataFetcher<Data> fetcher) {
            // Arguments are checked in order, and the first null one throws NullPointerException
            // before any later field is set.
            if (sourceKey == null) {
                throw new NullPointerException("Argument must not be null");
            } else {
                this.sourceKey = (CacheKey2) sourceKey;
                if (alternateKeys == null) {
                    throw new NullPointerException("Argument must not be null");
                } else {
                    this.alternateKeys = (List) alternateKeys;
                    if (fetcher == null) {
                        throw new NullPointerException("Argument must not be null");
                    } else {
                        this.fetcher = (DataFetcher) fetcher;
                    }
                }
            }
        }
    }
}

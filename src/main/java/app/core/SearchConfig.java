/*
 * Declares an AutoValue value type with five settings: maxResults, pageSize, timeoutMillis,
 * threadCount and cacheMillis. AutoValue generates the implementation and the builder subclass.
 * DEFAULT is built once through Options.Builder.
 */
package app.core;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class SearchConfig
{
    public static final Options DEFAULT = new Options.Builder().cacheMillis().pageSize().maxResults().timeoutMillis().threadCount().build();

    SearchConfig()
    {
    }

    abstract int maxResults();

    abstract int pageSize();

    abstract long timeoutMillis();

    abstract int threadCount();

    abstract long cacheMillis();

    @AutoValue.Builder
    abstract static class Builder
    {
        abstract Options.Builder threadCount();

        abstract Options.Builder cacheMillis();

        abstract Options build();

        abstract Options.Builder pageSize();

        abstract Options.Builder timeoutMillis();

        abstract Options.Builder maxResults();
    }
}

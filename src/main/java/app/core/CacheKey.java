/*
 * Identifies a cached resource by the text of its URL together with a Settings2 value. A key is
 * built from either a URL or a non-empty string. That one string feeds the disk-cache digest,
 * equals and hashCode, so keys match when their URL strings and options are equal, however they
 * were built.
 */
package app.core;

import android.text.TextUtils;

import java.net.URL;
import java.security.MessageDigest;

public class CacheKey implements CacheKey2 {
    public final URL url;
    public final String stringUrl;
    public final Settings2 options;
    public URL fallbackUrl;
    public String safeKey;
    /**
     * Holds the encoded URL string, filled on the first digest update and reused afterwards;
     * volatile so other threads see the filled array.
     */
    private volatile byte[] cachedBytes;
    /**
     * Zero means not yet computed, so a hash that truly comes out as zero is recomputed on every
     * call.
     */
    private int cachedHash;

    public CacheKey(URL url) {
        this(url, Settings2.defaultConfig);
    }

    public CacheKey(String str) {
        this(str, Settings2.defaultConfig);
    }

    /**
     * Rejects a null URL or null settings; stringUrl stays null, so getUrlString falls back to the
     * URL.
     */
    private CacheKey(URL url, Settings2 config) {
        if (url == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.url = url;
        this.stringUrl = null;
        if (config == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.options = config;
    }

    private CacheKey(String str, Settings2 config) {
        this.url = null;
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(str)) {
            throw new IllegalArgumentException("Must not be null or empty");
        }
        this.stringUrl = str;
        if (config == null) {
            throw new NullPointerException("Argument must not be null");
        }
        this.options = config;
    }

    private String getUrlString() {
        if (this.stringUrl != null) {
            return this.stringUrl;
        }
        URL url = this.url;
        if (url == null) {
            throw new NullPointerException("Argument must not be null");
        }
        return url.toString();
    }

    @Override
    public String toString() {
        return getUrlString();
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (this.cachedBytes == null) {
            this.cachedBytes = getUrlString().getBytes(CHARSET);
        }
        messageDigest.update(this.cachedBytes);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey) obj;
            // Only the string form is compared, so a URL-built key and a string-built key with the
            // same text are equal.
            if (!getUrlString().equals(cacheKey.getUrlString()) || !this.options.equals(cacheKey.options)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (this.cachedHash == 0) {
            // Computed as urlHash * 31 + optionsHash over the same two values equals compares.
            this.cachedHash = getUrlString().hashCode();
            this.cachedHash = (this.cachedHash * 31) + this.options.hashCode();
        }
        return this.cachedHash;
    }
}

/*
 * Response body holding fixed values given at construction. The content type string is parsed on
 * demand, while length and source are returned as passed in.
 */
package app.core;

import javax.annotation.Nullable;

public final class ResponseBodyImpl extends ResponseBody {
    @Nullable private final String contentTypeString;
    private final long contentLength;
    private final SourceBuffer source;

    public ResponseBodyImpl(@Nullable String contentTypeString, long contentLength, SourceBuffer source) {
        super();
        this.contentTypeString = contentTypeString;
        this.contentLength = contentLength;
        this.source = source;
    }

    @Override
    public final InputStreamSource contentType() {
        // A null type string yields null; otherwise the string is parsed again on every call.
        return this.contentTypeString == null ? null : InputStreamSource.parse(this.contentTypeString);
    }

    @Override
    public final long contentLength() {
        return this.contentLength;
    }

    @Override
    public final ByteSource source() {
        return this.source;
    }
}

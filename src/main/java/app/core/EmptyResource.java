/*
 * Response body that reports no content type and a length of zero, yet still returns the
 * SourceBuffer it was built with.
 */
package app.core;

import javax.annotation.Nullable;

public final class EmptyResource extends ResponseBody {
   private InputStreamSource cache = null;
   private long length = 0L;
   private SourceBuffer source;

   public EmptyResource(SourceBuffer source) {
      this.source = source;
   }

   @Override
   @Nullable
   public final InputStreamSource contentType() {
      return null;
   }

   @Override
   public final long contentLength() {
      return 0L;
   }

   /**
    * Returns the constructor's buffer itself, whatever it holds, while the length above stays
    * zero.
    */
   @Override
   public final ByteSource source() {
      return this.source;
   }
}

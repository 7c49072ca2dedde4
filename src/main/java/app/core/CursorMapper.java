/*
 * Shared singleton Transformer that turns a database Cursor into whatever SqlEventStore's static
 * helper builds from it.
 */
package app.core;

import android.database.Cursor;

final class CursorMapper implements Transformer {
   private static final CursorMapper INSTANCE = new CursorMapper();

   private CursorMapper() {
   }

   public static CursorMapper getInstance() {
      return INSTANCE;
   }

   @Override
   public final Object apply(Object cursor) {
      // Any input that is not a Cursor throws ClassCastException.
      return SqlEventStore.access$3400((Cursor)cursor);
   }
}

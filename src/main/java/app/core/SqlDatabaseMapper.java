/*
 * A singleton Transformer that casts its input to SQLiteDatabase and returns
 * LocalDatabase.access$3300 applied to it. Input of any other type throws ClassCastException.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

final class SqlDatabaseMapper
  implements Transformer
{
  private static final SqlDatabaseMapper INSTANCE = new SqlDatabaseMapper();

  private SqlDatabaseMapper()
  {
  }

  public static SqlDatabaseMapper getInstance()
  {
    return INSTANCE;
  }

  @Override
  public final Object apply(Object paramObject)
  {
    SQLiteDatabase localSQLiteDatabase = (SQLiteDatabase)paramObject;
    return LocalDatabase.access$3300(localSQLiteDatabase);
  }
}

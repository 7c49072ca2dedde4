/*
 * Single shared create-listener; its onCreate builds the schema by calling
 * DatabaseHelper.createTables on the database being created.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;

final class DatabaseSetup implements DatabaseHelper.DatabaseCreateListener
{
	private static final DatabaseSetup INSTANCE = new DatabaseSetup();
	
	 private DatabaseSetup()
    {
        super();
    }
	 public static DatabaseSetup getInstance() {
		 return INSTANCE;
	 }

	@Override
	public final void onCreate(SQLiteDatabase database) {
		DatabaseHelper.createTables(database);
	}
}

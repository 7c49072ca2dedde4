/*
 * Runs "select * from" on the named table through the held database and appends a table element,
 * one row element per row and one column element per column to the output of buffer, with column
 * values escaped. The buffer field must be assigned before dumpTable runs, since the constructor
 * does not set it. Its useTagNames flag picks the tag style for the table and column elements,
 * while row tags are the same in both styles. The cursor is closed even if reading fails.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// Writes the rows of a table as XML into the buffer, using either the column names as tags or generic tags.
final class TableDumper {
    public TableDumper(SQLiteDatabase database) {
        this.database = database;
    }

    private SQLiteDatabase database;
    DumpBuffer buffer;

    /**
     * Holds the shared output and the tag style, and as an inner class it belongs to one dumper.
     */
    final class DumpBuffer {
        public DumpBuffer(){}
        private TableDumper dumper = TableDumper.this;
        boolean useTagNames;
        final StringBuilder output = new StringBuilder();
    }

    final void dumpTable(String tableName) {
        if (buffer.useTagNames) {
            // A table named orders opens as "<orders>" with tag names, or as "<table
            // name='orders'>" otherwise.
            buffer.output.append("<" + tableName + ">");
        } else {
            buffer.output.append("<table name='" + tableName + "'>");
        }

        String query = "select * from " + tableName;
        Cursor cursor = database.rawQuery(query, new String[0]);
        try {

        // An empty table yields only the opening and closing table tags.
        if (cursor.moveToFirst()) {
            int columnCount = cursor.getColumnCount();
            do {
                buffer.output.append("<row>");
                for (int column = 0; column < columnCount; ++column) {
                    DumpBuffer columnBuffer = buffer;
                    String columnName = cursor.getColumnName(column);
                    // A null column value comes back from escapeXml as null, and string
                    // concatenation writes it as the text "null".
                    String columnValue = escapeXml(cursor.getString(column));
                    if (columnBuffer.useTagNames) {
                        columnBuffer.output.append("<" + columnName + ">" + columnValue + "</" + columnName + ">");
                    } else {
                        columnBuffer.output.append("<col name='" + columnName + "'>" + columnValue + "</col>");
                    }
                }
                buffer.output.append("</row>");
            } while (cursor.moveToNext());
        }

        } finally {
            // Closing in finally releases the cursor even if an append or column read throws.
            cursor.close();
        }

        if (buffer.useTagNames) {
            buffer.output.append("</" + tableName + ">");
        } else {
            buffer.output.append("</table>");
        }
    }

    /**
     * The ampersand is replaced first, so the entities added afterwards are not escaped a second
     * time: "a<b&c" becomes "a&lt;b&amp;c".
     */
    static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}

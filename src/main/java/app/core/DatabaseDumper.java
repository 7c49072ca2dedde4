/*
 * Writes every row of one SQLite table as XML-like text into the StringBuilder of the DumpBuffer
 * held in output. dumpTable wraps the table, each row and each column value. With tagMode set, the
 * element names come from the table and column names; otherwise generic table and col elements
 * carry the names as attributes. output must be assigned before dumpTable is called, and repeated
 * calls append to the same text.
 */
package app.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DatabaseDumper {
    public DumpBuffer output;
    private SQLiteDatabase database;

    public DatabaseDumper(final SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * For table t holding one row with a=1, tagMode appends <t><row><a>1</a></row></t>. Without
     * tagMode it appends <table name='t'><row><col name='a'>1</col></row></table>.
     */
    public final void dumpTable(final String str) {
        if (this.output.tagMode) {
            final DumpBuffer output = this.output;
            final StringBuilder text = output.text;
            final StringBuilder append = new StringBuilder("<");
            append.append(str);
            append.append(">");
            text.append(append.toString());
        }
        else {
            final DumpBuffer output2 = this.output;
            final StringBuilder text2 = output2.text;
            final StringBuilder append2 = new StringBuilder("<table name='");
            append2.append(str);
            append2.append("'>");
            text2.append(append2.toString());
        }
        final Cursor rawQuery = database.rawQuery("select * from " + str, new String[0]);
        // moveToFirst is false for an empty table, so only the opening and closing table tags are
        // written.
        if (rawQuery.moveToFirst()) {
            final int columnCount = rawQuery.getColumnCount();
            do {
                this.output.text.append("<row>");
                for (int i = 0; i < columnCount; ++i) {
                    final DumpBuffer output3 = this.output;
                    final String columnName = rawQuery.getColumnName(i);
                    // Values are escaped for XML; a SQL NULL appears as the text null.
                    final String string = TableDumper.escapeXml(rawQuery.getString(i));
                    if (output3.tagMode) {
                        output3.text.append("<" + columnName + ">" + string + "</" + columnName + ">");
                    }
                    else {
                        output3.text.append("<col name='" + columnName + "'>" + string + "</col>");
                    }
                }
                this.output.text.append("</row>");
            } while (rawQuery.moveToNext());
        }
        rawQuery.close();
        if (this.output.tagMode) {
            this.output.text.append("</" + str + ">");
        }
        else {
            this.output.text.append("</table>");
        }
    }
    
    /**
     * Carries the accumulated text and the format switch; tagMode false selects the attribute
     * form.
     */
    public final class DumpBuffer
    {
        private DatabaseDumper outer = DatabaseDumper.this;
        public boolean tagMode;
        public final StringBuilder text = new StringBuilder();
    }
}

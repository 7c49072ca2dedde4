package app.core;

import java.io.File;
import java.io.IOException;

/**
 * Table 0800.dat of a location, a column file. Opening a location checks that it is a valid
 * column file; no screen reads its columns.
 */
public final class LookupTableFile extends ZipIndexBase {

    LookupTableFile(File file, CString.CaseTable table) throws IOException {
        super(file, table);
    }
}

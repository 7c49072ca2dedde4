/*
 * A ValueHolder of File that passes the file to the superclass constructor.
 */
package app.core;

import java.io.File;

public final class ValueWrapper2 extends ValueHolder<File> {
    public ValueWrapper2(File file) {
        super(file);
    }
}

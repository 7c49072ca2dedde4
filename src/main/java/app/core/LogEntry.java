/*
 * Log record that joins its parameters into one tab-separated line.
 */
package app.core;

import java.util.Arrays;

final class LogEntry {
    private final StringBuilder builder = new StringBuilder();
    Object[] parameters;

    /**
     * Reuses one builder and puts tabs only between values, so {"a", 1} gives "a\t1". It sets
     * parameters to null afterwards, so parameters must be assigned again before the next call.
     */
    final String buildMessage() {
        this.builder.delete(0, this.builder.length());
        for (int i = 0; i < parameters.length; i++) {
            this.builder.append(parameters[i]);
            if (i < parameters.length - 1)
            	this.builder.append("\t");
        }
        String message = this.builder.toString();
        parameters = null;
        return message;
    }

    @Override
    public final String toString() {
        return "LogEntry{parameters=" + Arrays.toString(parameters) + "}";
    }
}

/*
 * Holds a value built either from a span with a kind, position and length, or from plain text.
 * getText and toString both return the span's string when a span is set, and otherwise the text,
 * which is null for the span constructor.
 */
package app.core;

public final class DisplayValue {
    public int position;
    public int length;
    public CString span;
    public String text = null;
    private int kind = 0;

    DisplayValue(int kind, int position, int length, CString span) {
        this.kind = kind;
        this.position = position;
        this.length = length;
        this.span = span;
    }

    DisplayValue(String text) {
        this.text = text;
    }

    public final String getText() {
        return this.span == null ? text : this.span.asString();
    }

    @Override
    public final String toString() {
        return this.span == null ? text : this.span.asString();
    }
}

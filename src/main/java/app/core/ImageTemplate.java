/*
 * Holds an image URL template and a file name, and travels through Android parcels as two strings,
 * template first. buildUrl fills the template's placeholders to give a concrete address.
 */
package app.core;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageTemplate implements Parcelable {
    public static final Creator<ImageTemplate> CREATOR = new ParcelableObjectCreator();
    private String template;
    private String fileName;

    public ImageTemplate(String template, String fileName) {
        this.template = template;
        this.fileName = fileName;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other swaps the two values.
     */
    protected ImageTemplate(Parcel parcel) {
        this.template = parcel.readString();
        this.fileName = parcel.readString();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.template);
        dest.writeString(this.fileName);
    }

    /**
     * Replacements run in sequence; e.g. template "img/[WIDTH]x[HEIGHT]/[FILENAME].[TYPE]" with
     * fileName "cat" and ("png", 64, 48) gives "img/64x48/cat.png". Because [TYPE] is replaced
     * last, a "[TYPE]" inside the file name would also be replaced.
     */
    public final String buildUrl(String type, int width, int height) {
        return this.template.replace("[WIDTH]", Integer.toString(width)).replace("[HEIGHT]", Integer.toString(height)).replace("[FILENAME]", this.fileName).replace("[TYPE]", type);
    }
}

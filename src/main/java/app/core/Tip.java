package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One built-in tip: shown as a tooltip at an anchor view (text) and as a snackbar (message).
 * name is the title the tip is tracked under.
 */
public final class Tip implements Parcelable {
    public static final Parcelable.Creator CREATOR = new ParcelableCreator();

    public int id;
    public String name;
    public String message;
    public String text;
    /** The picture of the tip's card, 0 for none. */
    public int imageRes;
    /** Whether the tooltip is drawn with its arrow towards the anchor. */
    public boolean iconRes = true;
    public boolean paddingEnabled;
    public float marginAt160;
    public int arrowPosition;
    public int gravity;
    public float cornerRadiusAt160;
    /** How often the tip is meant to come up; at or above the threshold it may follow sooner. */
    public int frequency;
    public String actionText = "OK";

    public Tip(int id, String name, String message, String text, int imageRes, int marginAt160,
               int arrowPosition, int gravity, int cornerRadiusAt160) {
        this.id = id;
        this.name = name;
        this.message = message;
        this.text = text;
        this.imageRes = imageRes;
        this.paddingEnabled = imageRes != 0;
        this.marginAt160 = marginAt160;
        this.arrowPosition = arrowPosition;
        this.gravity = gravity;
        this.cornerRadiusAt160 = cornerRadiusAt160;
    }

    /**
     * Fields are read in the order writeToParcel writes them.
     */
    Tip(Parcel parcel) {
        id = parcel.readInt();
        name = parcel.readString();
        message = parcel.readString();
        text = parcel.readString();
        imageRes = parcel.readInt();
        iconRes = parcel.readInt() != 0;
        paddingEnabled = parcel.readInt() != 0;
        marginAt160 = parcel.readFloat();
        arrowPosition = parcel.readInt();
        gravity = parcel.readInt();
        cornerRadiusAt160 = parcel.readFloat();
        frequency = parcel.readInt();
        actionText = parcel.readString();
    }

    public static int getFrequencyThreshold() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(message);
        dest.writeString(text);
        dest.writeInt(imageRes);
        dest.writeInt(iconRes ? 1 : 0);
        dest.writeInt(paddingEnabled ? 1 : 0);
        dest.writeFloat(marginAt160);
        dest.writeInt(arrowPosition);
        dest.writeInt(gravity);
        dest.writeFloat(cornerRadiusAt160);
        dest.writeInt(frequency);
        dest.writeString(actionText);
    }
}

package app.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A button of a beacon alert message: its text and the action it runs, either a link to open or
 * "custom_sound_off".
 */
public final class ActionButton implements Parcelable {
    public static final Parcelable.Creator<ActionButton> CREATOR = new ItemCreator();

    public String text;
    public String link;

    public ActionButton(String text, String link) {
        this.text = text;
        this.link = link;
    }

    ActionButton(Parcel parcel) {
        this.text = parcel.readString();
        this.link = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(link);
    }
}

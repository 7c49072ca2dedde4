/*
 * Immutable AutoValue value type for one contact with twelve properties, eleven strings and a
 * boxed position. AutoValue generates AutoValue_ContactEntry, which implements the getters plus
 * value-based equals, hashCode and toString. Instances are made only through newBuilder and build.
 */
package o;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ContactEntry {

    public abstract String getTitle();

    public abstract String getImageUrl();

    public abstract String getSubtitle();

    public abstract String getAddress();

    public abstract String getCategory();

    /**
     * The position is an Integer, not an int, so AutoValue's null checks apply to it.
     */
    public abstract Integer getPosition();

    public abstract String getPhone();

    public abstract String getWebsite();

    public abstract String getDescription();

    public abstract String getRegion();

    public abstract String getCountry();

    public abstract String getLink();

    /**
     * This returns the generated builder type, so setter chains keep the concrete type.
     */
    public static AutoValue_ContactEntry.Builder newBuilder() {
        return new AutoValue_ContactEntry.Builder();
    }

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract AutoValue_ContactEntry.Builder setTitle(String title);
        public abstract AutoValue_ContactEntry.Builder setImageUrl(String URL);
        public abstract AutoValue_ContactEntry.Builder setSubtitle(String subtitle);
        public abstract AutoValue_ContactEntry.Builder setPosition(Integer position);
        public abstract AutoValue_ContactEntry.Builder setAddress(String address);
        public abstract AutoValue_ContactEntry.Builder setCategory(String category);
        public abstract AutoValue_ContactEntry.Builder setPhone(String phone);
        public abstract AutoValue_ContactEntry.Builder setWebsite(String website);
        public abstract AutoValue_ContactEntry.Builder setDescription(String description);
        public abstract AutoValue_ContactEntry.Builder setRegion(String region);
        public abstract AutoValue_ContactEntry.Builder setLink(String link);
        public abstract AutoValue_ContactEntry.Builder setCountry(String country);

        /**
         * AutoValue's build throws IllegalStateException when any property was left unset, because
         * no property is marked nullable.
         */
        public abstract AutoValue_ContactEntry build();
    }
}

/*
 * Describes a transport event whose attributes are kept as strings. Typed getters parse them back,
 * with defaults when a key is missing. The builder stores typed values as strings so the getters
 * can parse them back. toBuilder copies an event into an EventRecord.Builder, with its own
 * attribute map, for making a changed copy.
 */
package app.core;

import com.google.auto.value.AutoValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@AutoValue
public abstract class TransportEvent {

    /**
     * An immutable view of the TransportEvent attributes.
     */
    public final Map<String,String> getAttributes(){
        return Collections.unmodifiableMap(getRawAttributes());
    }

    public final int getInt(String key) {
        // A missing key yields 0; a value that is not an int makes Integer.valueOf throw
        // NumberFormatException.
        String value = getRawAttributes().get(key);
        if (value == null) return 0;
        return Integer.valueOf(value);
    }

    /**
     * putLong stores values via String.valueOf, so putLong("n", 12L) then getLong("n") gives 12; a
     * missing key gives 0.
     */
    public final long getLong(String key) {
        String value = getRawAttributes().get(key);
        if (value == null) return 0;
        return Long.valueOf(value);
    }

    public final String getString(String key) {
        String value = getRawAttributes().get(key);
        // A missing key and a key stored with an empty value both return "".
        if (value == null) return "";
        return value;
    }

    public final EventRecord.Builder toBuilder() {
        EventRecord.Builder builder = new EventRecord.Builder();
        final String name = getTransportName();
        // The transport name is checked first and throws before any other field is copied.
        if (name == null) throw new NullPointerException("Null transportName");
        builder.transportName = name;
        return builder
                .setCode(getCode())
                .setPriority(getPriority())
                .setEventTime(getEventTime())
                .setUptime(getUptime())
                .setAttributes(new HashMap(getRawAttributes()));
    }

    public abstract Priority getPriority();

    public abstract Integer getCode();

    public abstract long getEventTime();

    public abstract long getUptime();

    public abstract String getTransportName();

    protected abstract Map<String, String> getRawAttributes();

    @AutoValue.Builder
    public abstract static class Builder {

        /**
         * All put methods write into the same map and return this for chaining.
         */
        public final Builder putString(String key, String val) {
            attributesMap().put(key, val);
            return this;
        }

        public final Builder putLong(String key, long value) {
            attributesMap().put(key, String.valueOf(value));
            return this;
        }

        public final Builder putInt(String key, int value) {
            attributesMap().put(key, String.valueOf(value));
            return this;
        }

        public abstract EventRecord.Builder setUptime(long value);

        public abstract EventRecord build();

        protected abstract HashMap attributesMap();

        public abstract EventRecord.Builder setEventTime(long value);

        public abstract EventRecord.Builder setCode(Integer code);

        public abstract EventRecord.Builder setTransportName(String name);

        protected abstract EventRecord.Builder setAttributes(HashMap map);

        public abstract EventRecord.Builder setPriority(Priority value);
    }
}

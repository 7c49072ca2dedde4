/*
 * AutoValue value type holding a backend name, a priority and optional extras bytes. The nested
 * builder's setters and build are typed to TransportEvent2 and its builder, so building returns a
 * TransportEvent2. toString shows the extras as Base64.
 */
package app.core;

import android.util.Base64;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class TransportContext {

    public abstract String getBackendName();
    public abstract Priority getPriority();
    public abstract byte[] getExtras();

    @AutoValue.Builder
    public abstract static class Builder {
        public abstract TransportEvent2.Builder setBackendName(String backendName);

        public abstract TransportEvent2.Builder setExtras(byte[] extra);

        public abstract TransportEvent2 build();

        public abstract TransportEvent2.Builder setPriority(Priority priority);
    }

    @Override
    public final String toString() {
        Object[] args = new Object[3];
        args[0] = getBackendName();
        args[1] = getPriority();
        String extras;
        // Null extras print as an empty string. Otherwise flag 2 is Base64.NO_WRAP, so there are
        // no line breaks, and for example the bytes 1, 2, 3 print as AQID.
        if (getExtras() == null) {
            extras = "";
        } else {
            extras = Base64.encodeToString(getExtras(), 2);
        }
        args[2] = extras;
        return String.format("TransportContext(%s, %s, %s)", args);
    }
}

package app.core;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;

/**
 * AutoValue value holding a data byte array and its items; the builder produces PayloadBatch
 * instances.
 */
@AutoValue
public abstract class PayloadBatch {
    @AutoValue.Builder
    public abstract static class Builder {
        public abstract PayloadBatch build();

        public abstract Builder setData(byte[] data);

        public abstract Builder setItems(ArrayList i);
    }

    public abstract byte[] getData();

    public abstract Iterable<Item> getItems();
}

package app.core;

import com.google.auto.value.AutoValue;

import java.util.ArrayList;

/**
 * AutoValue value holding a data byte array and its items; the builder produces BatchRequest
 * types.
 */
@AutoValue
public abstract class PayloadBatch {
    @AutoValue.Builder
    public abstract static class Builder {
        public abstract BatchRequest build();

        public abstract BatchRequest.Builder setData(byte[] data);

        public abstract BatchRequest.Builder setItems(ArrayList i);
    }

    public abstract byte[] getData();

    public abstract Iterable<Item> getItems();
}

/*
 * Keeps Converter registrations in named buckets, plus a list of bucket names that sets the order
 * in which queries visit them. register appends to a bucket, creating it and adding its name to
 * the end of the order when new, and setOrder moves the given names to the front. getConverters
 * and getOutputTypes walk the buckets in that order and pick registrations whose types fit the
 * request. Every public method synchronizes on the instance, so order and buckets change together.
 */
package app.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ConverterRegistry {
    /**
     * Bucket names in query order; setOrder can add names that have no bucket, and queries skip
     * those because the map lookup returns null.
     */
    private final ArrayList order = new ArrayList();
    /**
     * Maps a bucket name to its list of Registration entries, in registration order.
     */
    private final HashMap buckets = new HashMap();

    /**
     * Given names come first, as given, followed by the old names not among them, in their old
     * relative order; e.g. order [a, b, c] with newOrder [c, x] becomes [c, x, a, b].
     */
    public final synchronized void setOrder(ArrayList newOrder) {
        // The copy is needed because order is cleared on the next line.
        List oldOrder = new ArrayList(this.order);
        this.order.clear();
        this.order.addAll(newOrder);
        Iterator rest = oldOrder.iterator();
        while (rest.hasNext()) {
            String key = (String) rest.next();
            if (!newOrder.contains(key)) {
                this.order.add(key);
            }
        }
    }

    public final synchronized ArrayList getConverters(Class inputType, Class outputType) {
        ArrayList result;
        result = new ArrayList();
        Iterator keys = this.order.iterator();
        while (true) {
            if (!keys.hasNext()) {
                break;
            }
            String key = (String) keys.next();
            List entries = (List) this.buckets.get(key);
            if (entries != null) {
                for (Registration reg : (List<Registration>) entries) {
                    // A registration matches when its input type is the requested input type or a
                    // supertype of it, and its output type is the requested output type or a
                    // subtype of it; e.g. an Object-to-String converter matches a request for
                    // Integer to CharSequence. Results follow bucket order, then registration
                    // order within a bucket.
                    if (reg.inputType.isAssignableFrom(inputType) && outputType.isAssignableFrom(reg.outputType)) {
                        result.add(reg.converter);
                    }
                }
            }
        }
        return result;
    }

    public final synchronized ArrayList getOutputTypes(Class inputType, Class outputType) {
        ArrayList result;
        result = new ArrayList();
        Iterator keys = this.order.iterator();
        while (true) {
            boolean added;
            if (!keys.hasNext()) {
                break;
            }
            String key = (String) keys.next();
            List entries = (List) this.buckets.get(key);
            if (entries != null) {
                for (Registration reg : (List<Registration>) entries) {
                    added = false;
                    if (reg.inputType.isAssignableFrom(inputType) && outputType.isAssignableFrom(reg.outputType)) {
                        added = true;
                    }
                    // Output types are kept once each, at the position where they were first seen.
                    if (added && !result.contains(reg.outputType)) {
                        result.add(reg.outputType);
                    }
                }
            }
        }
        return result;
    }

    /**
     * No duplicate check is made, so registering the same converter twice makes it appear twice in
     * getConverters.
     */
    public final synchronized <T, R> void register(String bucket, Converter<T, R> converter, Class<T> inputType, Class<R> outputType) {
        bucketFor(bucket).add(new Registration(inputType, outputType, converter));
    }

    private synchronized List<Registration<?, ?>> bucketFor(String bucket) {
        List entries;
        if (!this.order.contains(bucket)) {
            this.order.add(bucket);
        }
        entries = (List) this.buckets.get(bucket);
        if (entries == null) {
            entries = new ArrayList();
            this.buckets.put(bucket, entries);
        }
        return entries;
    }

    /**
     * Immutable record tying a converter to the input and output classes it was registered for.
     */
    static final class Registration<T, R> {
        final Class<T> inputType;
        final Class<R> outputType;
        final Converter<T, R> converter;

        public Registration(Class<T> inputType, Class<R> outputType, Converter<T, R> converter) {
            this.inputType = inputType;
            this.outputType = outputType;
            this.converter = converter;
        }
    }
}

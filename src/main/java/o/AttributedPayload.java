/*
 * An encoded payload that also returns a set of attributes.
 */
package o;

import java.util.Set;

public interface AttributedPayload extends EncodedPayload {
    Set<Attribute> getAttributes();
}

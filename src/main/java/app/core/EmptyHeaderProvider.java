/*
 * A Settings2 whose getParams always returns an empty, immutable map.
 */
package app.core;

import java.util.Collections;
import java.util.Map;

final class EmptyHeaderProvider implements Settings2 {
    @Override
    public final Map<String, String> getParams() {
        return Collections.emptyMap();
    }

    EmptyHeaderProvider() {
    }
}

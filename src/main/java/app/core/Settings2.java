/*
 * Interface whose defaultConfig constant is built once, when the interface is initialised, from an
 * empty HeaderSet builder marked copyOnModify.
 */
package app.core;

import java.util.Map;

public interface Settings2 {
    HeaderSet defaultConfig = createDefaultConfig();

    Map<String, String> getParams();

    static HeaderSet createDefaultConfig() {
        new EmptyHeaderProvider();
        HeaderSet.Builder builder = new HeaderSet.Builder();
        builder.copyOnModify = true;
        return new HeaderSet(builder.headers);
    }
}

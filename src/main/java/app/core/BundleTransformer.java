package app.core;

import android.os.Bundle;

/**
 * Answers a request bundle (key "OPTION") with a result bundle, or null for an unknown request.
 */
public interface BundleTransformer {
    Bundle transform(Bundle bundle);
}

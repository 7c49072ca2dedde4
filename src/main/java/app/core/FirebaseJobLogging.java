/*
 * Holds a TagLogger whose tag prefix is the job dispatcher package name.
 */
package app.core;

public final class FirebaseJobLogging {
    public final TagLogger logger = new TagLogger("com.firebase.jobdispatcher.");

    FirebaseJobLogging() {
    }
}

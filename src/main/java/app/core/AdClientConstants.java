package app.core;

/**
 * Names shared by the ad-client classes.
 */
public final class AdClientConstants {
    /** The ad client's name, as in its log tags and preferences. */
    public static final String NAME = "adclient";

    private AdClientConstants() {
    }
}

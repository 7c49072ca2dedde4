/*
 * Holder of device and locale details, all public mutable strings.
 */
package app.core;

public final class ClientInfo {

    public String locale;
    public String osVersion;
    public String countryCode;
    public String manufacturer;
    public String deviceId;
    public String model;
}

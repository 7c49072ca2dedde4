/*
 * Holds the mutable state of one update entry in public fields and derives a status from it.
 * statusCode checks the download flag, the error message, availability and the version codes in
 * that order. statusText turns that code into a label, and extra returns the same label.
 * compareVersionNames orders dotted version names, and equality looks only at the name fields.
 */
package app.core;

import java.math.BigInteger;

public final class AppUpdateInfo {
    public String label;
    public String name;
    public String fileName;
    public String version;
    public String latestVersion;
    public String releaseNotes;
    public String checksum;
    public String mirror;
    public String downloadUrl;
    public String installPath;
    public String errorMessage;
    public boolean available;
    public boolean downloading;
    public int latestCode;
    public int installedCode;
    public int minCode;
    public int currentCode;
    public int currentSize;
    public long downloadedBytes;
    public long totalBytes;
    public String minVersion;
    public ContactFile extra = null;
    public String maxVersion;
    public boolean draggable;
    public int supportedVersion;

    private AppUpdateInfo(byte unused) {
    }

    public AppUpdateInfo() {
        this((byte)0);
    }

    @Override
    public final String toString() {
        // Produces the label followed by the name in parentheses, so label "Maps" and name "Core"
        // give "Maps(Core)". A null field appears as the text null.
        StringBuilder builder = new StringBuilder();
        String part = this.label;
        builder.append(part);
        part = "(";
        builder.append(part);
        part = this.name;
        builder.append(part);
        part = ")";
        builder.append(part);
        return builder.toString();
    }

    /**
     * Codes 1 and 5 both give Current, and any code outside 1 to 6 gives an empty string.
     */
    public final String statusText() {
        int status = this.statusCode();
        switch(status) {
            case 1:
                return "Current";
            case 2:
                return "App Update Needed";
            case 3:
                return "Update";
            case 4:
                return "Available";
            case 5:
                return "Current";
            case 6:
                return "Download Failed";
            default:
                return "";
        }
    }

    /**
     * The text the action button carries as its tag, shown by a long press.
     */
    public final String extra() {
        return this.statusText();
    }

    /**
     * The checks run in priority order, so an active download hides an error and an error hides
     * unavailability. Code 2 means the codes are satisfied but the version name from
     * FeatureFlags.getAppVersionName() is older than latestVersion.
     */
    public final int statusCode() {
        if (this.downloading) {
            return 5;
        } else if (this.errorMessage != null && !this.errorMessage.isEmpty()) {
            return 6;
        } else if (!this.available) {
            return 4;
        } else if (this.installedCode >= this.currentCode && this.latestCode >= this.minCode) {
            // Version names are compared part by part, numerically where both parts are digits.
            return this.latestVersion != null && compareVersionNames(FeatureFlags.getAppVersionName(), this.latestVersion) < 0 ? 2 : 1;
        } else {
            // Reached when installedCode is below currentCode or latestCode is below minCode, for
            // example installed 3 against current 5.
            return 3;
        }
    }

    static int compareVersionNames(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        // Missing trailing parts count as "0", so "1.2" equals "1.2.0". "1.10" beats "1.9" because
        // 10 > 9.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            if (p.matches("\\d+") && q.matches("\\d+")) {
                // BigInteger keeps long digit runs from overflowing. A mixed pair such as "2a"
                // against "3" falls back to case-insensitive text order.
                c = new BigInteger(p).compareTo(new BigInteger(q));
            } else {
                c = p.compareToIgnoreCase(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof AppUpdateInfo)) {
            return false;
        }
        String otherName = ((AppUpdateInfo)other).name;
        // True when this name ends with the other's, so "app.core" equals "core" but not the
        // reverse. A null name on either side never matches.
        if (this.name != null && otherName != null) {
            return this.name.endsWith(otherName);
        } else {
            return false;
        }
    }
}

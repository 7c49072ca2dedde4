package app.core;

/**
 * One ad-client push message, as stored in table_messages (see AdMessageManager.saveMessage for
 * the column of each field). Times are in milliseconds.
 */
public final class AdConfig {
    /** ID, the row's _id and the notification id. */
    public int priority;
    /** message_opened: how often the details were opened. */
    public int status;
    /** type: "text", "html" or "cal". */
    public String url;
    /** title */
    public String name;
    /** summary */
    public String label;
    /** details */
    public String host;
    /** channel */
    public String category;
    /** shareImageUrl */
    public String title;
    /** shareLink */
    public String path;
    /** shareText1 */
    public String token;
    /** shareText2 */
    public String description;
    /** time: when it is due. */
    public long startTime;
    /** expires */
    public long endTime;
    /** eventstart, for "cal" messages. */
    public long messageStart;
    /** eventend, for "cal" messages. */
    public long expiryTime;
    /** message_shown: when it was first shown, 0 before. */
    public long lastUpdate;
    /** alert */
    public boolean enabled;
    /** vibrate */
    public boolean visible;
}

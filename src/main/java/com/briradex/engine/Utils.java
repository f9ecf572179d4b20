package com.briradex.engine;

/**
 * Static text helpers.
 */
public class Utils {

    /**
     * The time from now until future (both in ms) in words, largest unit only: "2 days", "1 hour",
     * "5 minutes", or "less than a minute" (also when future has already passed).
     */
    public static String getPrettyTimeDif(long future, long now) {
        long difference = future - now;

        // Each unit is truncated: 90 minutes gives hours 1 and "1 hour"; 59 seconds gives minutes
        // 0.
        long minutes = difference / (60L * 1000L);
        long hours = difference / (60L * 60L * 1000L);
        long days = difference / (60L * 60L * 1000L * 24L);

        // A zero or negative difference makes every unit 0 or less, so it falls through to "less
        // than a minute".
        if (days > 0)
            return days + (days > 1 ? " days" : " day");
        else if (hours > 0)
            return hours + (hours > 1 ? " hours" : " hour");
        else if (minutes > 0)
            return minutes + (minutes > 1 ? " minutes" : " minute");
        else
            return "less than a minute";
    }

    /**
     * Cuts s to at most maxLength characters, adding "..." when something was cut and ellipsis is
     * set. A null string gives "".
     */
    public static String shortenStringSafely(String s, int maxLength, boolean ellipsis) {
        if (s == null) return "";
        if (s.length() <= maxLength) return s;

        // Math.max keeps a negative maxLength from failing the substring; it gives "" (or "..."
        // with ellipsis).
        return s.substring(0, Math.max(0, maxLength)) + (ellipsis ? "..." : "");
    }
}

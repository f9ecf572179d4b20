package com.briradex.engine.orm;

/**
 * The admin tool's record of one account: the identifiers its devices reported (used for bans) and
 * moderation statistics. Filled by the admin backend; the text fields are shown as they come.
 */
public class UserTrackerWrapper {

    /**
     * Text fields default to "" so unset values show as blank rather than null.
     */
    public String id = "";
    public String username = "";

    // device and account identifiers
    public String uuid = "";
    public String imei = "";
    public String ip = "";
    public String deviceModel = "";
    public String serial = "";
    public String fingerprint = "";
    public String email = "";
    public String deviceEmail = "";
    public String facebook_id = "";
    public String locale = "";

    public String regAppName = "";
    public String regAppVersion = "";
    public String lastAppName = "";
    public String lastAppVersion = "";
    /**
     * Timestamps stay as the backend's text and are not parsed here.
     */
    public String create_time = "";
    public String last_login = "";
    public int loginDays;
    public int age;

    // moderation statistics
    public String reportinUsernamesPretty = "";
    public float trust;
    public float trust_content;
    /**
     * A ratio filled in by the admin backend. Nothing in this class computes it.
     */
    public double likesOverFlags;
    public int friendsCount;
    public int friendedByCount;
    public int likes;
    public int blockedByCount;
    public int flagCount;
    public int uniqueFlagCount;
    public int mutedForHours;
}

package com.briradex.engine.constants;

/**
 * Fixed values shared across the engine.
 */
public class Constants {

    /** Profile background picture height over width (uploads are cropped to it). */
    public static final float bgProfPicRatio = 0.5f;
    /** The shorter strip of the background shown while the profile is collapsed or in landscape. */
    public static final float bgProfPicRatioMinimized = 0.25f;

    static final String APP_PACKAGE = "com.drarora";

    /** The link offered when the user shares the app. */
    public static String getSharingLink() {
        // The link is built from APP_PACKAGE, so that constant must equal the package id the app
        // is published under.
        return "https://play.google.com/store/apps/details?id=" + APP_PACKAGE;
    }
}

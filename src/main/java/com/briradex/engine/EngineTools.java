package com.briradex.engine;

/**
 * Small static helpers tied to the server's conventions.
 */
public class EngineTools {

    /** Uploaded pictures are spread over one directory per thousand user ids. */
    static final int USERS_PER_UPLOAD_DIR = 1000;

    /**
     * The sub-directory path (ending in "/") under "up/" that holds the uploaded profile pictures
     * of userId. For example, user 12345 gives "12/".
     */
    public static String getProfPicSubDirs(int userId) {
        // Integer division: ids 0 to 999 give "0/", 1000 to 1999 give "1/". Java truncates toward
        // zero, so -1 also gives "0/".
        return (userId / USERS_PER_UPLOAD_DIR) + "/";
    }
}

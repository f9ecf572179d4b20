package com.briradex.engine.orm;

/**
 * Where a user's avatar picture comes from, chosen from the avatar path prefix (see UserCG).
 */
public enum AvatarType {
    FACEBOOK,   // "fb..." : the Facebook profile picture
    GENERIC,    // "generic..." or "npc...": a stock picture
    UPLOAD      // "up...": a picture the user uploaded
}

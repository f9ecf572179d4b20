/*
 * Holds one private message's text, sender, recipient, creation time and two display flags as
 * plain mutable state; each accessor reads or writes its field directly, with no checks or side
 * effects.
 */
package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.orm.UserCG;

/**
 * One private message between two users. PrivateMessageManager caches these by id, so repeated
 * payloads update the same object.
 */
public class PrivateMessage {

    EngineController engine;

    private long id;
    /**
     * Starts as an empty string, so getMessage returns "" rather than null until a payload sets
     * it; setMessage can still store null.
     */
    private String message = "";
    private UserCG fromUser;
    private UserCG toUser;
    /**
     * PrivateMessageThread.setMessages sorts on this value in ascending order, so messages run
     * oldest first; an unset value of 0 sorts before any set time.
     */
    private long createTime;
    private boolean hasThreadBeenViewed;
    private boolean hasBeenFloated;   // already shown as a popover

    public PrivateMessage(EngineController engine) {
        this.engine = engine;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserCG getFromUser() {
        return fromUser;
    }

    public void setFromUser(UserCG fromUser) {
        this.fromUser = fromUser;
    }

    public UserCG getToUser() {
        return toUser;
    }

    public void setToUser(UserCG toUser) {
        this.toUser = toUser;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean hasThreadBeenViewed() {
        return hasThreadBeenViewed;
    }

    public void setHasThreadBeenViewed(boolean hasThreadBeenViewed) {
        this.hasThreadBeenViewed = hasThreadBeenViewed;
    }

    public boolean hasBeenFloated() {
        return hasBeenFloated;
    }

    public void setHasBeenFloated(boolean hasBeenFloated) {
        this.hasBeenFloated = hasBeenFloated;
    }
}

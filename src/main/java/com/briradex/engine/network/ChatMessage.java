/*
 * Plain holder for one chat line: the sender's name, id, avatar and user object, the text, its
 * creation time and two view flags, with no logic beyond getting and setting. The string fields
 * start as empty strings, so their getters return null only after a setter was given null.
 */
package com.briradex.engine.network;

import com.briradex.engine.orm.UserCG;

/**
 * One line of room chat. RoomCG caches these by special id, so a repeated delivery of the same
 * message updates one object.
 */
public class ChatMessage {

    /**
     * Zero until setSpecialID is called, so messages that never get an id all share the value 0.
     */
    private long specialID;
    private String message = "";
    private String username = "";
    private int userID;
    private String avatar = "";
    private long createTime;
    /**
     * Null until setUser is called; username is kept separately and is not derived from this
     * object.
     */
    private UserCG user;
    /**
     * Starts false; only setHasBeenAddedToView changes it.
     */
    private boolean hasBeenAddedToView;
    private boolean wasReceivedByClientAsPersisted;

    public long getSpecialID() {
        return specialID;
    }

    public void setSpecialID(long specialID) {
        this.specialID = specialID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public UserCG getUser() {
        return user;
    }

    public void setUser(UserCG user) {
        this.user = user;
    }

    public boolean isHasBeenAddedToView() {
        return hasBeenAddedToView;
    }

    public void setHasBeenAddedToView(boolean hasBeenAddedToView) {
        this.hasBeenAddedToView = hasBeenAddedToView;
    }

    public void setWasReceivedByClientAsPersisted(boolean wasReceivedByClientAsPersisted) {
        this.wasReceivedByClientAsPersisted = wasReceivedByClientAsPersisted;
    }
}

package com.briradex.engine.orm;

/**
 * A Facebook friend who does not use the app yet, offered on the Facebook invite tab. isSelected
 * is set by SlideGraphUser and read by Initializer.getSelectedFacebookFriends.
 */
public class GraphUser {

    /**
     * Facebook's id for the friend, kept as a string.
     */
    public String id;
    public String name;
    public String picUrl;
    /**
     * False until the friend is picked on the invite tab.
     */
    public boolean isSelected;

    public GraphUser() {
    }

    public GraphUser(String id, String name, String picUrl) {
        this.id = id;
        this.name = name;
        this.picUrl = picUrl;
    }
}

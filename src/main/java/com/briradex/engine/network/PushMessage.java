package com.briradex.engine.network;

/**
 * A push notification for one registered device, composed in the admin tool and sent through the
 * platform (ActionResolver). The platform fills the device side (userId, endpointArn, platform)
 * when it lists registered devices.
 */
public class PushMessage {

    public String title = "";
    public String message = "";
    public String endpointArn = "";  // the device's push endpoint
    public String platform = "";     // e.g. "android" or "kindle"
    /**
     * Stays 0 until the platform fills it in for a listed device.
     */
    public int userId;

    public PushMessage() {
    }

    /**
     * The device fields stay empty here. The platform fills them in per device.
     */
    public PushMessage(String title, String message) {
        this.title = title;
        this.message = message;
    }
}

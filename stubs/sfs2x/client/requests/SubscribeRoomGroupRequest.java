/*
 * Stand-in for the SmartFox 2X client API: subscribe to the rooms of a room group.
 */
package sfs2x.client.requests;

public class SubscribeRoomGroupRequest extends BaseRequest {

    public final String groupId;

    public SubscribeRoomGroupRequest(String groupId) {
        this.groupId = groupId;
    }
}

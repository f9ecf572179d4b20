/*
 * Stand-in for the SmartFox 2X client API: unsubscribe from the rooms of a room group.
 */
package sfs2x.client.requests;

public class UnsubscribeRoomGroupRequest extends BaseRequest {

    public final String groupId;

    public UnsubscribeRoomGroupRequest(String groupId) {
        this.groupId = groupId;
    }
}

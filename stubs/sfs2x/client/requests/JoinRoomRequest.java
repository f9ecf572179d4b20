/*
 * Stand-in for the SmartFox 2X client API: join a room by name (leaving the last joined one).
 */
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {

    public final String roomName;

    public JoinRoomRequest(String roomName) {
        this.roomName = roomName;
    }
}

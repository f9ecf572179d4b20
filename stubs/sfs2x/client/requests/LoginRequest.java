/*
 * Stand-in for the SmartFox 2X client API: log in to a zone, with optional parameters.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest extends BaseRequest {

    public final String userName, password, zoneName;
    public final ISFSObject params;

    public LoginRequest(String userName, String password, String zoneName) {
        this(userName, password, zoneName, null);
    }

    public LoginRequest(String userName, String password, String zoneName, ISFSObject params) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.params = params;
    }
}

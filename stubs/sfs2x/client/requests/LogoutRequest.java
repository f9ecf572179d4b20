/*
 * Stand-in for the SmartFox 2X client API: log out of the zone.
 */
package sfs2x.client.requests;

public class LogoutRequest extends BaseRequest {
}

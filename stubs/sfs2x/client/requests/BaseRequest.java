/*
 * Stand-in for the SmartFox 2X client API: the common type of the requests SmartFox.send takes.
 */
package sfs2x.client.requests;

public abstract class BaseRequest {
}

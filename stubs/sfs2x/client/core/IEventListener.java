/*
 * Stand-in for the SmartFox 2X client API: the listener the client calls for each event.
 */
package sfs2x.client.core;

public interface IEventListener {

    void dispatch(BaseEvent event);
}

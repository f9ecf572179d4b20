package com.briradex.engine.network;

import com.briradex.engine.EngineController;
import com.briradex.engine.SmartLog;
import com.briradex.engine.orm.UserCG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The conversation with one other user, cached by PrivateMessageManager under that user's id (-1 is
 * the empty placeholder thread).
 */
public class PrivateMessageThread {

    EngineController engine;

    /**
     * -1 marks the placeholder thread until setOtherUserId is called.
     */
    private int otherUserId = -1;
    private List<PrivateMessage> messages;
    private boolean hasMessages;

    public PrivateMessageThread(EngineController engine) {
        this.engine = engine;
        messages = new ArrayList<PrivateMessage>();
    }

    public int getOtherUserId() {
        return otherUserId;
    }

    public void setOtherUserId(int otherUserId) {
        this.otherUserId = otherUserId;
    }

    /**
     * Never null: the initializer creates and caches a user for any id, the placeholder -1 included.
     */
    public UserCG getOtherUser() {
        return engine.initializer.getUser(otherUserId);
    }

    /**
     * Oldest first.
     */
    public List<PrivateMessage> getMessages() {
        // Returns the live list, not a copy.
        return messages;
    }

    /**
     * Takes the thread as the server sent it (run on the render thread). Messages this thread did
     * not hold yet are handed to the game one by one, oldest first, so an open thread view appends
     * them as bubbles.
     */
    public void setMessages(List<PrivateMessage> newMessages) {
        // Sorts a copy, so the caller's list is left as it was.
        List<PrivateMessage> sorted = new ArrayList<PrivateMessage>(newMessages);
        Collections.sort(sorted, new Comparator<PrivateMessage>() {
            public int compare(PrivateMessage a, PrivateMessage b) {
                // Messages with equal times keep the server's order, because Collections.sort is
                // stable.
                return Long.compare(a.getCreateTime(), b.getCreateTime());
            }
        });

        List<PrivateMessage> added = new ArrayList<PrivateMessage>();
        for (PrivateMessage message : sorted) {
            // contains compares by reference because PrivateMessage does not override equals. A
            // message counts as known only if the manager passed back the same cached object for
            // its id.
            if (!messages.contains(message)) {
                added.add(message);
            }
        }

        // Replaced only after the diff, because the diff needs the old list.
        messages = sorted;
        hasMessages = messages.size() > 0;
        SmartLog.log("PrivateMessageThread setMessages() otherUserId: " + otherUserId + " new: " + added.size(), SmartLog.LogFocus.PM);

        for (PrivateMessage message : added) {
            // Runs after messages is replaced, so anything that reads the thread here already sees
            // the new list.
            engine.game.addPrivateMessage(message);
        }
    }

    public boolean hasMessages() {
        return hasMessages;
    }

    public void setHasMessages(boolean hasMessages) {
        this.hasMessages = hasMessages;
    }

    /**
     * Forgets the conversation on this device (after the history was deleted on the server).
     */
    public void eraseMessagesLocally() {
        // Assigns a new list instead of calling clear(), so a list handed out earlier by
        // getMessages keeps its contents.
        messages = new ArrayList<PrivateMessage>();
        hasMessages = false;
    }
}

/*
 * Stand-in for the SmartFox 2X client API: a room and the users in it. The in-process server
 * stand-in and the client share these objects, so a client's last joined room and its lookup by
 * name are the same instance.
 */
package sfs2x.client.entities;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Room {

    private final String name;
    private final String groupId;
    private final int maxUsers;
    private final List<User> users = new CopyOnWriteArrayList<>();

    public Room(String name, String groupId, int maxUsers) {
        this.name = name;
        this.groupId = groupId;
        this.maxUsers = maxUsers;
    }

    public String getName() {
        return name;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    public List<User> getUserList() {
        return users;
    }

    public int getUserCount() {
        return users.size();
    }

    @Override
    public String toString() {
        return "Room " + name + " (" + users.size() + "/" + maxUsers + ")";
    }
}

/*
 * Stand-in for the SmartFox 2X client API: a user with its variables. The in-process server
 * stand-in and the client share these objects.
 */
package sfs2x.client.entities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.UserVariable;

public class User {

    private final int id;
    private final String name;
    private final boolean guest;
    private final Map<String, UserVariable> variables = new ConcurrentHashMap<>();

    public User(int id, String name, boolean guest) {
        this.id = id;
        this.name = name;
        this.guest = guest;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGuest() {
        return guest;
    }

    public UserVariable getVariable(String name) {
        return variables.get(name);
    }

    public void setVariable(UserVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public String toString() {
        return "User " + id + " " + name + " " + variables.values();
    }
}

package com.briradex.engine.orm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A board, keyed by the id of the room group it belongs to. Threads are created on first lookup and
 * cached, so every payload naming the same thread id updates the same object.
 */
public class Wall {

    private int id;
    private RoomGroupCG roomGroup;
    /**
     * With putIfAbsent, getWallThread keeps one WallThread per id even when two callers miss at
     * the same time.
     */
    ConcurrentHashMap<Integer, WallThread> threads;

    /**
     * Starts with no threads and no room group.
     */
    public Wall(int id) {
        this.id = id;
        threads = new ConcurrentHashMap<Integer, WallThread>();
    }

    public int getId() {
        return id;
    }

    /**
     * Never returns null; an unknown id creates an empty thread that later payloads fill in.
     */
    public WallThread getWallThread(int threadId) {
        WallThread thread = threads.get(threadId);
        if (thread == null) {
            thread = new WallThread(this, threadId);
            // If another caller inserted first, its object wins and ours is dropped, so every
            // holder shares one WallThread.
            WallThread existing = threads.putIfAbsent(threadId, thread);
            if (existing != null) {
                thread = existing;
            }
        }
        return thread;
    }

    /**
     * Null until RoomManager learns the group's id from the server.
     */
    public RoomGroupCG getRoomGroup() {
        return roomGroup;
    }

    public void setRoomGroup(RoomGroupCG roomGroup) {
        this.roomGroup = roomGroup;
    }
}

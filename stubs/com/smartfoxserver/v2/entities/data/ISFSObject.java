/*
 * Stand-in for the SmartFox 2X client API: the typed key/value object the game sends and reads.
 * Only the members this game calls.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.Set;

public interface ISFSObject {

    boolean containsKey(String key);

    Set<String> getKeys();

    String getUtfString(String key);

    Integer getInt(String key);

    Long getLong(String key);

    Float getFloat(String key);

    Boolean getBool(String key);

    void putUtfString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBool(String key, boolean value);

    void putByteArray(String key, byte[] value);

    String getDump();

    String getHexDump();
}

/*
 * Stand-in for the SmartFox 2X client API: an ordered map of typed values. A missing key reads as
 * null, as in the real API; numbers read back in whichever numeric type the caller asks for.
 */
package com.smartfoxserver.v2.entities.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class SFSObject implements ISFSObject {

    private final Map<String, Object> data = new LinkedHashMap<>();

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    public Set<String> getKeys() {
        return data.keySet();
    }

    /** Raw value of a key, for the in-process server stand-in. */
    public Object get(String key) {
        return data.get(key);
    }

    /** Stores a value of any supported type, for the in-process server stand-in. */
    public void put(String key, Object value) {
        data.put(key, value);
    }

    public String getUtfString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInt(String key) {
        Number value = (Number) data.get(key);
        return value == null ? null : value.intValue();
    }

    public Long getLong(String key) {
        Number value = (Number) data.get(key);
        return value == null ? null : value.longValue();
    }

    public Float getFloat(String key) {
        Number value = (Number) data.get(key);
        return value == null ? null : value.floatValue();
    }

    public Boolean getBool(String key) {
        return (Boolean) data.get(key);
    }

    public void putUtfString(String key, String value) {
        data.put(key, value);
    }

    public void putInt(String key, int value) {
        data.put(key, value);
    }

    public void putLong(String key, long value) {
        data.put(key, value);
    }

    public void putBool(String key, boolean value) {
        data.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        data.put(key, value);
    }

    public String getDump() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            sb.append(' ').append(e.getKey()).append('=').append(v instanceof byte[] ? ((byte[]) v).length + " bytes" : v);
        }
        return sb.append(" }").toString();
    }

    /**
     * In this stub the hex dump is of the UTF-8 text dump, unlike SmartFox, whose hex dump shows
     * the object's serialized binary form.
     */
    public String getHexDump() {
        StringBuilder sb = new StringBuilder();
        for (byte b : getDump().getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString().trim();
    }

    @Override
    public String toString() {
        return getDump();
    }
}

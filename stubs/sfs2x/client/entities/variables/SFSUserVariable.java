/*
 * Stand-in for the SmartFox 2X client API: a user variable holding an int or a double.
 */
package sfs2x.client.entities.variables;

public class SFSUserVariable implements UserVariable {

    public static final int TYPE_INT = 2;
    public static final int TYPE_DOUBLE = 3;

    private final String name;
    private final Object value;

    public SFSUserVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * Every non-Integer value reports the double code here; SmartFox reports each value's own
     * type.
     */
    public int getType() {
        return value instanceof Integer ? TYPE_INT : TYPE_DOUBLE;
    }

    /** As in the real client, reading a double variable as an int fails. */
    public Integer getIntValue() {
        return (Integer) value;
    }

    public Double getDoubleValue() {
        return ((Number) value).doubleValue();
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}

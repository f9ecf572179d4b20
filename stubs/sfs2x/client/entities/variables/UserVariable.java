/*
 * Stand-in for the SmartFox 2X client API: a named user variable. Type codes as the game reads
 * them: 2 = int, 3 = double.
 */
package sfs2x.client.entities.variables;

public interface UserVariable {

    String getName();

    int getType();

    Integer getIntValue();

    Double getDoubleValue();
}

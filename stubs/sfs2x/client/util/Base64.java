/*
 * Stand-in for the SmartFox 2X client API: Base64 text of bytes, handed on to java.util.Base64.
 */
package sfs2x.client.util;

public class Base64 {

    public static String encodeBytes(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }
}

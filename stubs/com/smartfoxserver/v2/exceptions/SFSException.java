/*
 * Stand-in for the SmartFox 2X client API (the vendor jar is not served by any registry here):
 * only the members this game calls, written from its callers. Unchecked, because the game catches
 * it around code that declares no throws.
 */
package com.smartfoxserver.v2.exceptions;

public class SFSException extends RuntimeException {

    public SFSException(String message) {
        super(message);
    }
}

package com.briradex.engine.network;

/**
 * The sign-up details typed in by the user, kept so the account can be created once the
 * connection is ready. All fields start empty.
 */
public class AccountRegistrationDetails {

    public String un = "";
    public String email = "";
    public String pw = "";
    public String facebookId = "";
    /**
     * Stays PENDING until set() is called.
     */
    public ConnectionManager.AuthType authType = ConnectionManager.AuthType.PENDING;

    /**
     * Replaces all five values; nulls are stored as given, not reset to empty.
     */
    public void set(String un, String email, String pw, ConnectionManager.AuthType authType, String facebookId) {
        this.un = un;
        this.email = email;
        this.pw = pw;
        this.authType = authType;
        this.facebookId = facebookId;
    }

    public String getUn() {
        return un;
    }
}

/*
 * Part of the game-server stand-in (plain; the game's own server is not rebuilt): its accounts.
 * They are the data file's users, each with the password it has there, and the accounts signed up
 * through it. A game server keeps its accounts, so the signed-up ones are kept in a file beside the
 * user's preferences (~/.prefs/drarora-server-accounts.json), where the next program start finds
 * them. A log-in's password is checked against the salted hash the client sent at sign-up, made as
 * the client makes it (PasswordEncryptionService).
 */
package standin;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.briradex.engine.network.PasswordEncryptionService;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class Accounts {

    private final File file = new File(System.getProperty("user.home"), ".prefs/drarora-server-accounts.json");
    /** Every account by its name in lower case: id, un, avatar_path, salt and password (the hash). */
    private final Map<String, JsonValue> byName = new LinkedHashMap<>();
    /** The accounts signed up through the stand-in, as kept in the file. */
    final JsonValue signedUp;
    private int nextId;

    /** The data file's users, then the signed-up accounts kept from earlier runs; a new one gets the next free id. */
    Accounts(JsonValue users) {
        for (JsonValue u = users.child; u != null; u = u.next) {
            byte[] salt = new byte[8];
            new SecureRandom().nextBytes(salt);
            add(account(u.getInt("id"), u.getString("name"), u.get("info").getString("avatar_path"), salt, hash(u.getString("password"), salt)));
            nextId = Math.max(nextId, u.getInt("id") + 1);
        }
        signedUp = file.exists() ? new JsonReader().parse(new com.badlogic.gdx.files.FileHandle(file)) : new JsonValue(JsonValue.ValueType.array);
        for (JsonValue a = signedUp.child; a != null; a = a.next) {
            add(a);
            nextId = Math.max(nextId, a.getInt("id") + 1);
        }
    }

    private JsonValue find(String name) {
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * Answers a name check (free when no account has it), a sign-up (refused for a name taken, else
     * a new account with the next id), a log-in (refused for an unknown name or a wrong password,
     * else the account's own id, picture and stored hash) and a password reset (refused for an unknown
     * name, else the account takes the new password, kept as sign-ups are, and is answered as a log-in).
     */
    void answer(String cmd, ISFSObject params, SFSObject reply) {
        JsonValue account;
        if (cmd.equals("$SignUp.checkUsernameOpen")) {
            reply.putBool("success", find(params.getUtfString("un")) == null);
            return;
        } else if (cmd.equals("$SignUp.Submit")) {
            account = find(params.getUtfString("username")) != null ? null : signUp(params);
        } else if (cmd.equals("$General.loggingInExisting")) {
            account = find(params.getUtfString("un"));
            if (account != null && !account.getString("password").equals(hash(account, params.getUtfString("pw")))) {
                account = null;
            }
        } else if (cmd.equals("$Acct.ResetPwdWthTkn")) {
            account = find(params.getUtfString("un"));
            if (account != null) {
                reset(account, params.getUtfString("newPw"));
            }
        } else {
            return;
        }
        reply.putBool("success", account != null);
        if (account != null) {
            reply.putInt("user_id", account.getInt("id"));
            reply.putUtfString("avatar_path", account.getString("avatar_path"));
            reply.putUtfString("pw_encrypted", account.getString("password"));
        }
    }

    /** The account a sign-up sends: its password already hashed with the salt sent beside it; kept in the file. */
    private JsonValue signUp(ISFSObject params) {
        byte[] salt = (byte[]) ((SFSObject) params).get("salt");
        JsonValue account = account(nextId++, params.getUtfString("username"), params.getUtfString("avatar_path"), salt, params.getUtfString("password"));
        add(account);
        signedUp.addChild(account);
        save();
        return account;
    }

    /** Gives the account the new password, hashed with its own salt; a data-file user is kept in the file from then on. */
    private void reset(JsonValue account, String newPassword) {
        account.get("password").set(hash(account, newPassword));
        if (account.parent != signedUp) {
            signedUp.addChild(account);
        }
        save();
    }

    private void add(JsonValue account) {
        byName.put(account.getString("un").toLowerCase(Locale.ROOT), account);
    }

    private static JsonValue account(int id, String name, String avatarPath, byte[] salt, String passwordHash) {
        JsonValue account = new JsonValue(JsonValue.ValueType.object);
        account.addChild("id", new JsonValue(id));
        account.addChild("un", new JsonValue(name));
        account.addChild("avatar_path", new JsonValue(avatarPath));
        account.addChild("salt", new JsonValue(Base64.getEncoder().encodeToString(salt)));
        account.addChild("password", new JsonValue(passwordHash));
        return account;
    }

    /** The password hashed with the account's own salt, as its stored hash is. */
    private static String hash(JsonValue account, String password) {
        return hash(password, Base64.getDecoder().decode(account.getString("salt")));
    }

    private static String hash(String password, byte[] salt) {
        try {
            return Base64.getEncoder().encodeToString(PasswordEncryptionService.getEncryptedPassword(password, salt));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), signedUp.toJson(JsonWriter.OutputType.json).getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new IllegalStateException("accounts file not written: " + file, e);
        }
    }
}

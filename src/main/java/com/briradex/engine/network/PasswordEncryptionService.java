package com.briradex.engine.network;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * PBKDF2 password hashing. The salt is made at sign-up and sent with the account; the hash must
 * match what the server computes, so the parameters below are fixed.
 */
public class PasswordEncryptionService {

    /**
     * Changing any of these values breaks matching against the hashes the server computes.
     */
    static final String ALGORITHM = "PBKDF2WithHmacSHA1";
    static final int ITERATIONS = 20000;
    static final int KEY_LENGTH_BITS = 160;  // SHA-1 output size
    static final int SALT_LENGTH_BYTES = 8;

    public static byte[] getEncryptedPassword(String password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH_BITS);
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        // Returns KEY_LENGTH_BITS / 8 = 20 bytes.
        return factory.generateSecret(spec).getEncoded();
    }

    public byte[] generateSalt() throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // Each call draws a new 8-byte salt, so call it only once per account at sign-up.
        byte[] salt = new byte[SALT_LENGTH_BYTES];
        random.nextBytes(salt);
        return salt;
    }
}

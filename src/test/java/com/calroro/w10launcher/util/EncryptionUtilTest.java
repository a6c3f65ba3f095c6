/*
 * Checks EncryptionUtil.encrypt against a digest built here by hand: SHA-512 over the UTF-8 bytes
 * of the password followed by the salt, then Base64. It also checks that the hash is repeatable
 * and that another password hashes differently.
 */
package com.calroro.w10launcher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/** The password hash: Base64 of SHA-512 over the password and the salt. */
public class EncryptionUtilTest {
    @Test
    public void hashIsSaltedSha512InBase64() throws Exception {
        // The salt comes after the password; the other order would give a different digest.
        byte[] digest = MessageDigest.getInstance("SHA-512").digest("secret1SALT_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        assertEquals(Base64.getEncoder().encodeToString(digest), EncryptionUtil.encrypt("secret1"));
        assertEquals(EncryptionUtil.encrypt("secret1"), EncryptionUtil.encrypt("secret1"));
        assertNotEquals(EncryptionUtil.encrypt("secret1"), EncryptionUtil.encrypt("secret2"));
    }
}

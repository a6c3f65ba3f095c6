package com.calroro.w10launcher.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.mina.util.Base64;

public class EncryptionUtil {
    private final static String SALT = "SALT_PLACEHOLDER";

    public static String encrypt(String password) {
        String generatedPassword = null;
        try {
            // Create MessageDigest instance for SHA-512
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            //Add password bytes to digest
            md.update((password+SALT).getBytes("UTF-8"));
            //Get the hash's bytes
            byte[] bytes = md.digest();
            //Get complete hashed password in base64 string
            bytes = Base64.encodeBase64(bytes);
            generatedPassword = new String(bytes, "UTF-8");
        }
        catch (NoSuchAlgorithmException e) {
            // hashing unavailable: null is returned
        }
        catch (UnsupportedEncodingException e) {
            // encoding unavailable: null is returned
        }
        return generatedPassword;
    }
}

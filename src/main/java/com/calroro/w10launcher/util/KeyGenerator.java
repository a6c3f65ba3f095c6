package com.calroro.w10launcher.util;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * Makes the server's RSA key pair: the public key X.509 encoded, the private key PKCS#8 encoded.
 */
public class KeyGenerator {
    public static final String ALGORITHM = "RSA";

    public void generate(OutputStream pubOut, OutputStream privOut) throws GeneralSecurityException, IOException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(ALGORITHM);
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        pubOut.write(pair.getPublic().getEncoded());
        privOut.write(pair.getPrivate().getEncoded());
        pubOut.flush();
        privOut.flush();
    }
}

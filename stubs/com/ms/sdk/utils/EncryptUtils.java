/* Stand-in for the publisher SDK's crypto helper, on javax.crypto. */
package com.ms.sdk.utils;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class EncryptUtils {
    /**
     * Decrypts RSA data with an X.509 public key or a PKCS#8 private key given as bytes. Returns
     * null when the key or the data is rejected.
     */
    public static byte[] decryptRSA(byte[] data, byte[] key, boolean isPublicKey, String transformation) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key rsaKey = isPublicKey
                    ? factory.generatePublic(new X509EncodedKeySpec(key))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(key));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, rsaKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}

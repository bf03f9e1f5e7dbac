/*
 * Turns one passphrase into two keys, then seals strings so that any change to the IV or cipher
 * text is caught before decryption. keys() hashes the string once, encrypt() uses the AES half to
 * encrypt and the HMAC half to sign, and decryptString() checks the MAC with the same keys before
 * it runs the cipher. The SecretKeys and CipherTextIvMac holders carry keys and results between
 * these calls, and CipherTextIvMac is Serializable so a result can be stored whole.
 */
package com.talmetia.oldmike.aes;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a random IV, authenticated by an HmacSHA256 over IV and cipher text. Both keys are
 * derived from one string, so the same string always gives the same keys.
 */
public class AesCbcWithIntegrity {

    public static SecretKeys keys(String keyString) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-512").digest(keyString.getBytes(StandardCharsets.UTF_8));
        // SHA-512 yields 64 bytes: bytes 0 to 31 become a 256-bit AES key and bytes 32 to 63 the
        // HMAC key, so the two keys never overlap.
        return new SecretKeys(new SecretKeySpec(hash, 0, 32, "AES"), new SecretKeySpec(hash, 32, 32, "HmacSHA256"));
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys) throws GeneralSecurityException {
        // 16 bytes is the AES block size; a fresh random IV on each call makes the same plaintext
        // encrypt differently each time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(iv));
        // PKCS5 padding always adds 1 to 16 bytes, so a 5-byte UTF-8 plaintext gives 16 bytes of
        // cipher text and a 16-byte one gives 32.
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, secretKeys.integrityKey));
    }

    /**
     * Throws GeneralSecurityException when the MAC does not match, before anything is decrypted.
     */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys) throws GeneralSecurityException {
        // MessageDigest.isEqual compares in a time that does not depend on where the two MACs
        // first differ.
        if (!MessageDigest.isEqual(mac(civ.iv, civ.cipherText, secretKeys.integrityKey), civ.mac)) {
            throw new GeneralSecurityException("MAC mismatch");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(civ.iv));
        return new String(cipher.doFinal(civ.cipherText), StandardCharsets.UTF_8);
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKey integrityKey) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(integrityKey);
        // Feeding the IV first and then the cipher text makes the MAC cover their concatenation,
        // so a swapped IV also fails the check.
        mac.update(iv);
        return mac.doFinal(cipherText);
    }

    public static class SecretKeys {
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        public SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    public static class CipherTextIvMac implements Serializable {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }
    }
}

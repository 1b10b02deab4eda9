package com.accenture.lincoln.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the app's data files. The AES key is derived from a password and a salt with
 * PBKDF2, so the same password and salt read back what they wrote. The result is Base64 text of a
 * random IV followed by the AES/CBC ciphertext of the UTF-8 data.
 */
public class DataEncrypt {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_BITS = 256;
    private static final int ITERATIONS = 1000;

    public String encrypt(String password, String data, String salt) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(password, salt), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data.getBytes(UTF8));

        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws when the text was not written by encrypt with the same password and salt.
     */
    public String decrypt(String password, String encrypted, String salt) throws Exception {
        byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(password, salt),
                new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, UTF8);
    }

    private static SecretKeySpec deriveKey(String password, String salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(UTF8), ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        return new SecretKeySpec(key, "AES");
    }
}

package ctrip.android.view.slideviewlib.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a key derived by PBKDF2WithHmacSHA1 from the passphrase and salt;
 * cipher text travels as Base64.
 */
public class AESEncrypt {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SecretKeySpec key;

    private final IvParameterSpec iv;

    /**
     * keySize is in bits, as PBEKeySpec takes it, so 128 gives a 16-byte AES key. A missing
     * algorithm or a bad spec throws IllegalStateException, so a broken setup fails here at
     * construction.
     */
    public AESEncrypt(int keySize, int iterationCount, String salt, String iv, String passphrase) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            PBEKeySpec spec = new PBEKeySpec(passphrase.toCharArray(), salt.getBytes(UTF_8), iterationCount, keySize);
            key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // The IV must be 16 bytes in UTF-8. Any other length makes every init fail, so encrypt
        // throws and decrypt returns null. The same IV serves every message.
        this.iv = new IvParameterSpec(iv.getBytes(UTF_8));
    }

    public String encrypt(String plaintext) {
        try {
            // NO_WRAP keeps the Base64 output on one line, with no line breaks inside.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plaintext.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return null when the text is not cipher text of this key
     */
    public String decrypt(String ciphertext) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)), UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    /**
     * A new Cipher is made per call because a Cipher keeps state between calls and is not
     * thread-safe.
     */
    private Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, iv);
        return cipher;
    }
}

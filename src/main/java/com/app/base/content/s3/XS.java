/*
 * Decodes Base64 text and decrypts it with AES in CBC mode under a UTF-8 key and a fixed IV, then
 * returns the trimmed plaintext.
 */
package com.app.base.content.s3;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XS {
    // Decrypts Base64 AES/CBC data; any crypto failure is reported as InvalidKeyException
    public static String decrypt(final String key, final String data) throws InvalidKeyException {
        // This decode sits outside the try, so malformed Base64 surfaces as
        // IllegalArgumentException from android.util.Base64 rather than as InvalidKeyException.
        byte[] data_byte = Base64.decode(data, 0);
        try {
            byte[] key_byte = key.getBytes("utf-8");

            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // AES accepts only 16-, 24- or 32-byte keys; any other length makes init throw
            // InvalidKeyException, which is rethrown below.
            Key key2 = new SecretKeySpec(key_byte, "AES");
            IvParameterSpec iv = new IvParameterSpec("abcdefgh12345678".getBytes("utf-8"));
            cipher.init(Cipher.DECRYPT_MODE, key2, iv);
            // With NoPadding, the ciphertext length must be a multiple of 16 bytes; otherwise
            // doFinal throws IllegalBlockSizeException, which is mapped below.
            byte[] resultByte = cipher.doFinal(data_byte);
            // Decoded with the platform default charset; trim removes every char at or below a
            // space, including NUL bytes that fill out the last block.
            return new String(resultByte).trim();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new InvalidKeyException();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw new InvalidKeyException();
        } catch (BadPaddingException e) {
            e.printStackTrace();
            throw new InvalidKeyException();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw e;
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
            throw new InvalidKeyException();

        } catch (InvalidAlgorithmParameterException e) {
            throw new InvalidKeyException();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new InvalidKeyException();
        }
    }
}

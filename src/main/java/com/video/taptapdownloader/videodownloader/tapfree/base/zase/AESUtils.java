/*
 * Wraps AES in CBC mode with PKCS5 padding around a fixed key and IV held as strings. encrypt
 * returns the raw cipher bytes, and decrypt takes URL-safe Base64 text; both return null on any
 * exception.
 */
package com.video.taptapdownloader.videodownloader.tapfree.base.zase;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {

    private static final String key = "YOUR_AES_KEY_PLACEHOLDER_32BYTES";

    public static final String iv = "0000000000000000";

    /**
     * 解密
     *
     * @param content 密文
     */
    public static String decrypt(String content) {
        try {
            // Input must be URL-safe Base64 of the cipher bytes; encrypt does not do this encoding
            // itself.
            byte[] encrypted = Base64.decode(content, Base64.URL_SAFE);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV bytes come from the platform default charset; AES needs a 16, 24 or 32
            // byte key and a 16 byte IV, or init throws and null is returned.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());//使用CBC模式，需要一个向量iv，可增加加密算法的强度
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // Plaintext is rebuilt with the default charset, matching content.getBytes() in
            // encrypt.
            return new String(cipher.doFinal(encrypted));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加密
     *
     * @param content 明文
     */
    public static byte[] encrypt(String content) {
        try {

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.getBlockSize();

            byte[] dataBytes = content.getBytes();

            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);

            byte[] encrypted = cipher.doFinal(dataBytes);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding. Ciphertext goes out and
 * comes in as hex text through HexUtil. Both methods prepare the key and the IV the same way: a
 * string that is not exactly 16 characters long is replaced by characters 8 to 23 of its
 * HashUtil.md5 value. encrypt lets exceptions reach the caller, while decrypt catches them, prints
 * them and returns null.
 */
package com.xy.common.xysdk.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @desc AES加解密
 */

public class AesUtil {


    /**
     * Only the key is checked for null, so Data and Vector must be non-null. A null key prints a
     * message and returns null.
     */
    public static String encrypt(String Data, String Key, String Vector) throws Exception {
        String key = Key;
        String iv = Vector;
        if (key == null) {
            System.out.print("Key为空null");
            return null;
        }
        // 判断Key是否为16位
        if (key.length() != 16) {
            // Example: a 10-character key is hashed, and the 16 characters at indexes 8 through 23
            // of the hash become the key. A key of exactly 16 characters is used unchanged.
            key = HashUtil.md5(key).substring(8, 24);
        }

        // Key and IV characters should be single-byte, so that 16 characters give the 16 bytes
        // that AES-128 and the CBC IV need.
        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
        if(iv.length() != 16){
            iv = HashUtil.md5(iv).substring(8, 24);
        }
        IvParameterSpec vectorSpec = new IvParameterSpec(iv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, vectorSpec);
        byte[] encrypted = cipher.doFinal(Data.getBytes());
        return HexUtil.encode(encrypted);
    }

    public static String decrypt(String Data, String Key, String Vector) throws Exception {
        try {
            String key = Key;
            String iv = Vector;
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (key.length() != 16) {
                key = HashUtil.md5(key).substring(8, 24);
            }
            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if(iv.length() != 16){
                iv = HashUtil.md5(iv).substring(8, 24);
            }
            IvParameterSpec vectorSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, vectorSpec);
            // Data must be the hex text that encrypt produced with the same key and IV.
            byte[] encrypted1 = HexUtil.decode(Data);
            try {
                // A wrong key or IV, or altered data, usually fails here while the padding is
                // removed, and the caller then gets null.
                byte[] original = cipher.doFinal(encrypted1);
                return new String(original);
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }
}

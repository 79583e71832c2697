/*
 * Encrypts request text, building a new Cipher on each call from the UTF-8 bytes of two fixed
 * strings, so calls share no cipher state.
 */
package com.example.lbq.guard.widget;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求参数加密：AES/CBC/PKCS5Padding，结果为Base64文本
 */
public class AESOperator {

    private static final String KEY = "guardAesKey2024!";
    private static final String IV = "guardAesIv123456";

    public static String encrypt(String src) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(IV.getBytes("UTF-8")));
        // NO_WRAP keeps the Base64 text on one line with no trailing newline.
        return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}

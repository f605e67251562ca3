package com.calriren.dailygroc.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way, deterministic transform: SHA-256, then URL-safe Base64 on one line, so the result is the
 * same for the same input and safe in a form field.
 */
public class DarKnight {

    public static String getEncrypted(String plainText) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(plainText).getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.URL_SAFE);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

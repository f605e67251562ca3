package com.calriren.dailygroc.models;

import android.support.annotation.StringRes;

/**
 * A label (string resource id) and its value. The int constructor stores the value as text, so
 * getValue() is never mistaken for a resource id by TextView.setText.
 */
public class KeyValue {
    private final int key;
    private final String value;

    public KeyValue(@StringRes int key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(@StringRes int key, int value) {
        this(key, String.valueOf(value));
    }

    @StringRes
    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

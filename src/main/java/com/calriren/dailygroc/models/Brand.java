/*
 * An immutable id and name pair for a brand, Serializable so it can be put in a Bundle or Intent.
 */
package com.calriren.dailygroc.models;

import java.io.Serializable;

public class Brand implements Serializable {
    private final String id, name;

    public Brand(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

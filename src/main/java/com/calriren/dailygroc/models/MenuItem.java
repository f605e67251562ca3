/*
 * Holds the integer id of a menu entry; SlideMenuItem extends it.
 */
package com.calriren.dailygroc.models;

public class MenuItem {
    private final int id;

    public MenuItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

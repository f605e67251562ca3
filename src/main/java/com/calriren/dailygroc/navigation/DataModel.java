/*
 * The icon and label of one navigation entry, both fixed at construction.
 */
package com.calriren.dailygroc.navigation;

public class DataModel {
    public final int icon;
    public final String name;

    public DataModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}

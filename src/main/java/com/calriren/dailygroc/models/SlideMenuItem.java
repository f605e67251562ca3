/*
 * Adds a display title and an icon to a MenuItem id. The title is either given directly or
 * resolved from a string resource through a Context.
 */
package com.calriren.dailygroc.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SlideMenuItem extends MenuItem {
    private String title;
    private final Drawable icon;

    /**
     * The resource is resolved once here, so the stored title does not follow later resource or
     * locale changes unless setTitle is called again.
     */
    public SlideMenuItem(Context context, int id, int titleRes, Drawable icon) {
        this(id, context.getString(titleRes), icon);
    }

    public SlideMenuItem(int id, String title, Drawable icon) {
        super(id);
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(Context context, int titleRes) {
        title = context.getString(titleRes);
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

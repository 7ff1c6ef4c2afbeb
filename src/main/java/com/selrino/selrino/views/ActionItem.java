/*
 * Holds the id, title and icon of one popup menu entry. QuickAction hides the icon view or the
 * title view when the matching value is null.
 */
package com.selrino.selrino.views;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup menu
 */
public class ActionItem {

    private int actionId;
    private String title;
    private Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}

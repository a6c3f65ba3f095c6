package com.calroro.w10launcher.model;

import android.graphics.drawable.Drawable;

/**
 * A group of the Quick Access list: its name, icon and an optional path.
 */
public class QuickLinkDetail {
    public String path;
    public String name;
    public Drawable icon;

    public QuickLinkDetail(String path, String name, Drawable icon) {
        this.path = path;
        this.name = name;
        this.icon = icon;
    }
}

package com.calroro.w10launcher.model;

import android.graphics.drawable.Drawable;

/**
 * A child row of the Quick Access and Network lists.
 */
public class SubLinkDetail {
    public String name;
    public Drawable icon;

    public SubLinkDetail(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }
}

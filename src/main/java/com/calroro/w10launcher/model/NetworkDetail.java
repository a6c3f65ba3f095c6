package com.calroro.w10launcher.model;

import android.graphics.drawable.Drawable;

/**
 * The group of the Network list.
 */
public class NetworkDetail {
    public String name;
    public Drawable icon;

    public NetworkDetail(String name, Drawable icon) {
        this.name = name;
        this.icon = icon;
    }
}

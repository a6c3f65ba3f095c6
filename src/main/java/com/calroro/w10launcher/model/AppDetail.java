package com.calroro.w10launcher.model;

import android.content.pm.ActivityInfo;

import com.calroro.w10launcher.interfaces.Item;

/**
 * An installed app's launcher activity: its label, package and activity (info.name).
 */
public class AppDetail implements Item {
    public String label;
    public String pkg;
    public ActivityInfo info;

    @Override
    public boolean isSection() {
        return false;
    }
}

package com.calroro.w10launcher.interfaces;

/**
 * An entry of an app list: an app, or a section header between apps.
 */
public interface Item {
    boolean isSection();
}

package com.calroro.w10launcher.model;

/**
 * What a tapped desktop item or explorer entry hands to MainActivity.onItemClickListener: for an
 * app (isApp) its package and activity (infoName) or, for an ad, its link (url); otherwise a
 * system window's package (util.Constants) or a folder's path in pkg.
 */
public class Attributes {
    public String name;
    public boolean isApp;
    public int imageid;
    public String pkg;
    public String infoName;
    public String url;
    public String time;
    public boolean selected;

    public Attributes(String name, boolean isApp, int imageid, String pkg, boolean selected) {
        this.name = name;
        this.isApp = isApp;
        this.imageid = imageid;
        this.pkg = pkg;
        this.selected = selected;
    }

    public Attributes(String name, boolean isApp, String pkg, String infoName, boolean selected) {
        this.name = name;
        this.isApp = isApp;
        this.pkg = pkg;
        this.infoName = infoName;
        this.selected = selected;
    }

    /**
     * An ad app: started when installed, else its url is opened.
     */
    public Attributes(String name, boolean isApp, String pkg, String url, String time) {
        this.name = name;
        this.isApp = isApp;
        this.pkg = pkg;
        this.url = url;
        this.time = time;
    }

    /**
     * A folder of This PC with its icon and path.
     */
    public Attributes(String name, int imageid, String pkg) {
        this.name = name;
        this.imageid = imageid;
        this.pkg = pkg;
    }
}

package com.calroro.w10launcher.FtpClient;

/**
 * One row of the remote listing: a file shared by a LAN host, or an entry of an FTP folder.
 * type is "file", "dir", "picture", "apk" or "video"; size stays 0 where the server gave none.
 * key, the row's place in the listing, is not kept: the list's order holds it.
 */
public class Content {
    private final String name;
    private final String type;
    private long size;
    private final int icon;

    public Content(String name, String type, int icon) {
        this.name = name;
        this.type = type;
        this.icon = icon;
    }

    public Content(int key, String name, String type, long size, int icon) {
        this(name, type, icon);
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public int getIconID() {
        return icon;
    }
}

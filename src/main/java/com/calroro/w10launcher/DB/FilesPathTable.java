package com.calroro.w10launcher.DB;

/** A file shared on the network: its name and its full path. */
public class FilesPathTable {
    public String name;
    public String path;

    public FilesPathTable(String name, String path) {
        this.name = name;
        this.path = path;
    }
}

package com.calroro.w10launcher.model;

import java.util.List;

/**
 * The sorted children of one folder, as the Finder hands them to FileListFragment.
 */
public class FileListing {
    private final List<FileListEntry> children;

    public FileListing(List<FileListEntry> children) {
        this.children = children;
    }

    public List<FileListEntry> getChildren() {
        return children;
    }
}

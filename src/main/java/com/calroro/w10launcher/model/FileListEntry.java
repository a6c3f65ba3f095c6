package com.calroro.w10launcher.model;

import java.io.File;
import java.util.Date;

/**
 * One row of the file explorer: a file or folder with the size and time the Finder read for it,
 * and the row's selection flag. Two entries are equal when they point at the same path.
 */
public class FileListEntry {
    private File path;
    private long size;
    private Date lastModified;
    private boolean selected;

    public FileListEntry(String path) {
        this.path = new File(path);
    }

    public File getPath() {
        return path;
    }

    public String getName() {
        return path.getName();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileListEntry && path.equals(((FileListEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

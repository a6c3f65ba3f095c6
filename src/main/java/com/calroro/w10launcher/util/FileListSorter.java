/*
 * Orders file list entries using sort preferences read once at construction, optionally putting
 * directories before files, then comparing by name, modification time or size scaled by the
 * direction value.
 */
package com.calroro.w10launcher.util;

import android.app.Activity;

import com.calroro.w10launcher.model.FileListEntry;

import java.util.Comparator;

public class FileListSorter implements Comparator<FileListEntry> {
    private PreferenceHelper.SortField sortField;
    private boolean dirsOnTop = false;
    private int sortDir;

    public FileListSorter(Activity context) {
        PreferenceHelper preferenceHelper = new PreferenceHelper(context);
        dirsOnTop = preferenceHelper.isShowDirsOnTop();
        sortField = preferenceHelper.getSortField();
        sortDir   = preferenceHelper.getSortDir();
    }

    @Override
    // very simple comparison based on configured settings
    public int compare(FileListEntry first, FileListEntry second) {
        // First of all, we put the dirs on top
        if(dirsOnTop) {
            // Only a directory-versus-file pair is decided here; two directories or two files fall
            // through to the field comparison.
            if (first.getPath().isDirectory() && second.getPath().isFile()) { return -1; }
            else if (second.getPath().isDirectory() && first.getPath().isFile()) { return 1; }
        }
        switch(sortField) {
            // Multiplying by sortDir sets direction: with -1, a name comparison of 3 becomes -3
            // and the order reverses.
            case NAME:  return sortDir * first.getName().compareToIgnoreCase(second.getName());
            case MTIME: return sortDir * first.getLastModified().compareTo(second.getLastModified());
            case SIZE:  return sortDir * (Long.valueOf(first.getSize())).compareTo(second.getSize());
            default:
                return 0;
        }
    }
}

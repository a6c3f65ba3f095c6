/*
 * Builds one FileListEntry per direct child of the folder passed to execute, holding its absolute
 * path, size and modification time. It sorts the entries with a FileListSorter made from the
 * activity and wraps them in a FileListing. The folder is remembered so the UI-thread step can
 * report it along with the listing.
 */
package com.calroro.w10launcher.workers;

import android.app.Activity;
import android.os.AsyncTask;

import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.model.FileListing;
import com.calroro.w10launcher.util.FileListSorter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Lists a folder off the UI thread, sorted by the explorer's settings, and hands the listing to
 * FileListFragment.setCurrentDirAndChilren.
 */
@SuppressWarnings("deprecation")
public class Finder extends AsyncTask<File, Void, FileListing> {
    private final FileListFragment caller;
    private final FileListSorter sorter;
    private File dir;

    public Finder(FileListFragment caller, Activity activity) {
        this.caller = caller;
        this.sorter = new FileListSorter(activity);
    }

    @Override
    protected FileListing doInBackground(File... params) {
        // Kept in a field because onPostExecute receives only the listing; AsyncTask runs this
        // step first, so the field is set by then.
        dir = params[0];
        List<FileListEntry> children = new ArrayList<>();
        // listFiles returns null when dir cannot be listed, and the check below then yields an
        // empty listing instead of an exception.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                FileListEntry entry = new FileListEntry(file.getAbsolutePath());
                entry.setSize(file.length());
                entry.setLastModified(new Date(file.lastModified()));
                children.add(entry);
            }
        }
        // Sorting here keeps the comparisons off the UI thread.
        Collections.sort(children, sorter);
        return new FileListing(children);
    }

    @Override
    protected void onPostExecute(FileListing listing) {
        caller.setCurrentDirAndChilren(dir, listing);
    }
}

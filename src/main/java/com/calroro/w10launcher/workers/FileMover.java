/*
 * Runs a paste off the main thread. doInBackground reads the process-wide paste source from Util
 * and the destination folder from execute's first argument, picks a free name, then renames for a
 * move or copies recursively, deleting the source after a copy-based move. Errors come back as the
 * task result instead of being thrown, so onPostExecute refreshes every open window either way and
 * then reports to the callback. copy, mkdirs, openOutput and delete each try plain file calls
 * first and use the card's granted document tree only when those fail.
 */
package com.calroro.w10launcher.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.callbacks.OperationCallback;
import com.calroro.w10launcher.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pastes Util.getFileToPaste(), a file or a whole folder, into the folder given to execute:
 * paste mode 0 copies it, 1 moves it. A name already there gets a " (n)" suffix. When done the
 * open windows are listed again and the callback continues the caller's chain; a failure is shown.
 * The static helpers fall back to the SD card's granted tree where plain file calls cannot write.
 */
@SuppressWarnings("deprecation")
public class FileMover extends AsyncTask<File, Void, Exception> {
    /**
     * 0 copies and 1 moves; the caller passes it in rather than this task reading it from Util.
     */
    private final int pasteMode;
    private final OperationCallback<Void> callback;
    private final Context context;

    public FileMover(FileListFragment caller, int pasteMode, OperationCallback<Void> callback) {
        this.pasteMode = pasteMode;
        this.callback = callback;
        // onPostExecute casts this context to MainActivity, so the fragment must live in that
        // activity.
        this.context = caller.mcontext;
    }

    @Override
    protected Exception doInBackground(File... params) {
        // The source is read when the task runs, not when it is built.
        File src = Util.getFileToPaste();
        File destDir = params[0];
        try {
            // When no source was ever set, the error message carries an empty name.
            if (src == null || !src.exists()) {
                throw new FileNotFoundException(context.getString(R.string.explorer_not_found,
                        src == null ? "" : src.getName()));
            }
            // The name is settled before any copying; with a.txt and a (1).txt present, the target
            // is a (2).txt.
            File target = freeName(destDir, src);
            // A move tries one rename first; when that fails, for example across volumes, the
            // copy-then-delete path takes over.
            if (pasteMode == 1 && src.renameTo(target)) {
                return null;
            }
            copy(src, target);
            // The source is deleted only after the whole copy succeeded, so a failed copy leaves
            // the original in place.
            if (pasteMode == 1 && !delete(context, src)) {
                throw new IOException(context.getString(R.string.explorer_delete_failed, src.getName()));
            }
            return null;
        } catch (IOException e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        // Windows are refreshed on failure too, since a partial copy may already have changed a
        // listing.
        for (FileListFragment window : ((MainActivity) context).openWindows()) {
            window.refresh();
        }
        if (error == null) {
            callback.onSuccess();
        } else {
            Toast.makeText(context, context.getString(R.string.explorer_paste_failed, error.getMessage()),
                    Toast.LENGTH_LONG).show();
            callback.onFailure(error);
        }
    }

    private static File freeName(File dir, File src) {
        String name = src.getName();
        // Folders keep their whole name as base, so folder x.y becomes x.y (1). dot must be above
        // 0, so in .profile the leading dot is not an extension.
        int dot = src.isFile() ? name.lastIndexOf('.') : -1;
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File target = new File(dir, name);
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + " (" + i + ")" + ext);
        }
        return target;
    }

    private void copy(File src, File target) throws IOException {
        if (src.isDirectory()) {
            // The folder is made first, then each child is copied into it by name, depth first.
            if (!mkdirs(context, target)) {
                throw new IOException(context.getString(R.string.explorer_unable_create_folder, target.getName()));
            }
            File[] children = src.listFiles();
            // listFiles gives null for a folder it cannot read, which leaves the copy empty.
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(target, child.getName()));
                }
            }
        } else {
            // Both streams are closed even when copying throws.
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = openOutput(context, target)) {
                copyStream(in, out);
            }
        }
    }

    static void copyStream(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks, writing only the bytes each read returned, so a short last read
        // is not padded.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    static OutputStream openOutput(Context context, File file) throws IOException {
        try {
            // When plain access fails this throws FileNotFoundException, and the granted tree is
            // tried instead.
            return new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            DocumentFile parent = Util.getDocumentFileIfAllowedToWrite(file.getParentFile(), context);
            if (parent == null) {
                throw e;
            }
            // An existing document of that name is reused; otherwise a new binary one is created.
            DocumentFile document = parent.findFile(file.getName());
            if (document == null) {
                document = parent.createFile("application/octet-stream", file.getName());
            }
            if (document == null) {
                // Without a grant, or when creation fails, the original exception is rethrown.
                throw e;
            }
            return context.getContentResolver().openOutputStream(document.getUri());
        }
    }

    static boolean mkdirs(Context context, File dir) {
        // Recursion stops at the first existing ancestor, so missing parents are made top down.
        if (dir.isDirectory()) {
            return true;
        }
        if (!mkdirs(context, dir.getParentFile())) {
            return false;
        }
        // Plain mkdir first; the tree is used only when it fails.
        if (dir.mkdir()) {
            return true;
        }
        DocumentFile parent = Util.getDocumentFileIfAllowedToWrite(dir.getParentFile(), context);
        return parent != null && parent.createDirectory(dir.getName()) != null;
    }

    /**
     * Deletes a file or a folder with all it holds.
     */
    static boolean delete(Context context, File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child's result is ignored; a child left behind makes this folder's own
                // delete fail, and that is what gets reported.
                delete(context, child);
            }
        }
        // A file that is already gone also counts as deleted.
        if (file.delete() || !file.exists()) {
            return true;
        }
        DocumentFile document = Util.getDocumentFileIfAllowedToWrite(file, context);
        // Last resort: delete through the card's granted tree.
        return document != null && document.delete();
    }
}

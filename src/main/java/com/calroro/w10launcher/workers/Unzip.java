/*
 * Extracts every entry of the archive given to the constructor under the folder passed to execute,
 * working on a background thread. It creates folders through FileMover and writes files through
 * FileMover as well. It then lists the destination again and shows a toast naming the archive,
 * with the text for either success or failure.
 */
package com.calroro.w10launcher.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts a zip archive into the folder given to execute, then lists that folder again.
 */
@SuppressWarnings("deprecation")
public class Unzip extends AsyncTask<File, Void, Boolean> {
    private final FileListFragment caller;
    private final File archive;
    private final Context context;
    private File destDir;

    public Unzip(FileListFragment caller, File archive) {
        this.caller = caller;
        this.archive = archive;
        this.context = caller.mcontext;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        // Stored for onPostExecute, which lists this folder whatever the outcome.
        destDir = params[0];
        try (ZipFile zip = new ZipFile(archive)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destDir, entry.getName());
                // A directory entry needs the folder itself and a file entry needs its parent; for
                // example, entry a/b/c.txt under /sd/out needs /sd/out/a/b before c.txt is
                // written.
                File folder = entry.isDirectory() ? target : target.getParentFile();
                // A folder that cannot be made stops extraction with false, and entries already
                // written stay on disk.
                if (!FileMover.mkdirs(context, folder)) {
                    return false;
                }
                if (!entry.isDirectory()) {
                    try (InputStream in = zip.getInputStream(entry);
                         OutputStream out = FileMover.openOutput(context, target)) {
                        FileMover.copyStream(in, out);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            // An unreadable archive or a failed write ends as false, and by then
            // try-with-resources has closed the zip.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        caller.listContents(destDir);
        int message = done ? R.string.explorer_unzipped : R.string.explorer_unzip_failed;
        Toast.makeText(context, context.getString(message, archive.getName()), Toast.LENGTH_LONG).show();
    }
}

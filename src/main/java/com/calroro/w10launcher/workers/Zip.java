/*
 * Builds one zip archive on a background thread from a list of paths, adding each folder with its
 * whole tree. The archive is written through FileMover into the folder passed to execute. The
 * background step hands back either null or the IOException that stopped it. On the UI thread the
 * destination is listed again, and a toast names zipName or shows the error's message.
 */
package com.calroro.w10launcher.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the archive zipName of the given paths (folders with their contents) into the folder
 * given to execute, then lists that folder again.
 */
@SuppressWarnings("deprecation")
public class Zip extends AsyncTask<File, Void, IOException> {
    private final FileListFragment caller;
    private final String[] files;
    private final String zipName;
    private final Context context;
    private File destDir;

    public Zip(FileListFragment caller, String[] files, String zipName) {
        this.caller = caller;
        this.files = files;
        this.zipName = zipName;
        this.context = caller.mcontext;
    }

    @Override
    protected IOException doInBackground(File... params) {
        // Kept for onPostExecute, which lists this folder on either outcome.
        destDir = params[0];
        File archive = new File(destDir, zipName);
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(
                FileMover.openOutput(context, archive)))) {
            for (String path : files) {
                File file = new File(path);
                // Each top-level entry is named after the path's last segment, so /sd/docs/a.txt
                // becomes a.txt and the folder /sd/pics becomes pics/.
                add(zip, file, file.getName());
            }
            return null;
        } catch (IOException e) {
            // The exception is returned because doInBackground cannot throw it to the UI thread.
            // The partly written archive is not removed.
            return e;
        }
    }

    private void add(ZipOutputStream zip, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a directory entry. It is written even for an empty folder,
            // so that folder appears on extraction.
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // A child's name extends its parent's entry name, for example pics/trip/x.jpg.
                    add(zip, child, entryName + "/" + child.getName());
                }
            }
        } else {
            zip.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new FileInputStream(file)) {
                FileMover.copyStream(in, zip);
            }
            zip.closeEntry();
        }
    }

    @Override
    protected void onPostExecute(IOException error) {
        caller.listContents(destDir);
        String message = error == null ? context.getString(R.string.explorer_zipped, zipName)
                : context.getString(R.string.explorer_zip_failed, error.getMessage());
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}

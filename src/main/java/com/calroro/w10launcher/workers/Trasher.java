/*
 * Runs FileMover.delete in the background on the first argument to execute. Back on the UI thread
 * it refreshes the fragment, then calls the callback's onSuccess, or else shows a toast and calls
 * onFailure with the same message.
 */
package com.calroro.w10launcher.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.callbacks.OperationCallback;

import java.io.File;

/**
 * Deletes a file or a folder for good, lists the window again and continues the caller's chain.
 */
@SuppressWarnings("deprecation")
public class Trasher extends AsyncTask<File, Void, Boolean> {
    private final FileListFragment caller;
    private final OperationCallback<Void> callback;
    private final Context context;
    private File file;

    public Trasher(FileListFragment caller, OperationCallback<Void> callback) {
        this.caller = caller;
        this.callback = callback;
        // Taken from the fragment at construction, so the background step and the result step
        // share one context.
        this.context = caller.mcontext;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        file = params[0];
        return FileMover.delete(context, file);
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // The refresh is requested on both outcomes, and before the callback runs.
        caller.refresh();
        if (deleted) {
            callback.onSuccess();
        } else {
            String message = context.getString(R.string.explorer_delete_failed, file.getName());
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            // The failure carries the localised text the toast shows.
            callback.onFailure(new Exception(message));
        }
    }
}

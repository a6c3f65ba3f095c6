/*
 * Gives the explorer's per-item actions, each built from a themed AlertDialog or a toast. Delete
 * and rename take the fragment and an OperationCallback. Delete hands the file to a Trasher after
 * confirmation, while rename does the work itself, relists the parent folder and reports to the
 * callback. Copy and cut only record the file through Util.setPasteSrcFile and differ in the value
 * passed and the message. The more flag in delete, copy and cut picks a message about all selected
 * items instead of one named file.
 */
package com.calroro.w10launcher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.documentfile.provider.DocumentFile;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.FileListFragment;
import com.calroro.w10launcher.callbacks.OperationCallback;
import com.calroro.w10launcher.model.FileListEntry;
import com.calroro.w10launcher.workers.Trasher;

import java.io.File;
import java.text.DateFormat;

/**
 * The explorer's single-item actions: properties, delete for good, rename, copy and cut.
 */
@SuppressLint("RestrictedApi")
public class FileActionsHelper {

    /**
     * Name, path, size and last modified of the entry in a dialog.
     */
    public static void showProperties(FileListEntry entry, Activity activity) {
        // Folders show "-"; files show the size stored in the entry, formatted with units such as
        // "1.5 MB", not a fresh read from disk.
        String size = entry.getPath().isDirectory() ? "-" : Formatter.formatFileSize(activity, entry.getSize());
        String modified = DateFormat.getDateTimeInstance().format(entry.getLastModified());
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.explorer_properties)
                .setMessage(activity.getString(R.string.explorer_properties_text, entry.getName(),
                        entry.getPath().getAbsolutePath(), size, modified))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks to confirm, then deletes the file for good with a Trasher that ends in callback. more
     * says that further selected items follow in the caller's chain.
     */
    public static void deleteFile(boolean more, final File file, final FileListFragment fragment,
                                  final OperationCallback<Void> callback) {
        Activity activity = fragment.getActivity();
        String message = more ? activity.getString(R.string.explorer_confirm_delete_all)
                : activity.getString(R.string.explorer_confirm_delete, file.getName());
        // Not cancelable, so the dialog ends only through OK or Cancel; Cancel has no listener, so
        // neither the Trasher nor the callback runs.
        new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.confirm)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback goes to the Trasher; this method never calls it itself.
                        new Trasher(fragment, callback).execute(file);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Asks for the new name; an empty name or one already there is refused and the dialog stays.
     * A rename lists the folder again and calls onSuccess.
     */
    public static void rename(final File file, final FileListFragment fragment,
                              final OperationCallback<Void> callback) {
        final Activity activity = fragment.getActivity();
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(file.getName());
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialogCustom))
                .setTitle(R.string.rename)
                .setView(input)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // Set after show, replacing the default listener so that a refused name keeps the dialog
        // open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so "  b.txt " becomes "b.txt"; with file /sdcard/Docs/a.txt the target
                // is /sdcard/Docs/b.txt.
                String name = input.getText().toString().trim();
                File target = new File(file.getParentFile(), name);
                // Tested first: an empty name makes target the parent folder itself, which exists
                // and would otherwise get the name-taken message.
                if (name.isEmpty()) {
                    Toast.makeText(activity, R.string.explorer_enter_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (target.exists()) {
                    Toast.makeText(activity, activity.getString(R.string.explorer_name_taken, name), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Closed before the rename runs, so a failed rename is reported by toast and
                // onFailure, not by keeping the dialog open.
                dialog.dismiss();
                DocumentFile document;
                // The DocumentFile route is tried only when File.renameTo returns false and Util
                // returns a writable document for the file.
                if (file.renameTo(target) || ((document = Util.getDocumentFileIfAllowedToWrite(file, activity)) != null
                        && document.renameTo(name))) {
                    // Relists the parent, which holds the renamed entry, before the callback runs.
                    fragment.listContents(file.getParentFile());
                    callback.onSuccess();
                } else {
                    Toast.makeText(activity, R.string.unable_to_rename, Toast.LENGTH_SHORT).show();
                    callback.onFailure(new Exception(activity.getString(R.string.unable_to_rename)));
                }
            }
        });
    }

    public static void copyFile(boolean more, File file, Activity activity) {
        Util.setPasteSrcFile(file, 0);
        Toast.makeText(activity, more ? activity.getString(R.string.explorer_items_copied)
                : activity.getString(R.string.explorer_copied, file.getName()), Toast.LENGTH_SHORT).show();
    }

    public static void cutFile(boolean more, File file, Activity activity) {
        // Same as copyFile except for the value 1 passed here and the message.
        Util.setPasteSrcFile(file, 1);
        Toast.makeText(activity, more ? activity.getString(R.string.explorer_items_cut)
                : activity.getString(R.string.explorer_cut, file.getName()), Toast.LENGTH_SHORT).show();
    }
}

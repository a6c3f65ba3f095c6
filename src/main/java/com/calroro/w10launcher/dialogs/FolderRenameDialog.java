/*
 * Renames a top-level desktop folder. The new name passes the same checks as folder creation. Then
 * every item whose parent folder is the old name is re-pointed to the new name and saved, and the
 * folder's own Desktop record gets the new label. The grid is refreshed whether or not a folder
 * with the old name was found.
 */
package com.calroro.w10launcher.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calroro.w10launcher.R;

import desktop.CustomViews.DesktopView;
import desktop.DB.ViewItemDB;

import java.util.List;

public class FolderRenameDialog {
	private Context context;
	/**
	 * This is both the folder's label on the Desktop and the parentFolder value its contents carry
	 * until the rename.
	 */
	private String oldFolderName;
	private DesktopView desktopView;

	public FolderRenameDialog(Context context, String oldFolderName, DesktopView desktopView) {
		this.context = context;
		this.oldFolderName = oldFolderName;
		this.desktopView = desktopView;
	}

	@SuppressLint("RestrictedApi")
	public void showDialog() {

		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		builder.setTitle("Rename " + oldFolderName + " Folder");
		final EditText et_folderName = (EditText) dialogLayout.findViewById(R.id.et_userName);
		et_folderName.setHint("Enter folder name");
		builder.setCancelable(false);
		builder.setView(dialogLayout);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!et_folderName.getText().toString().isEmpty()) {
					// The old folder is itself a Desktop item, so entering its current name is
					// caught here as a duplicate: renaming "Games" to "Games" shows the
					// already-present toast.
					if (ViewItemDB.getItemByLabel(et_folderName.getText().toString(), "Desktop").size() > 0) {
						Toast.makeText(context, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
						return;
					}
					// "Desktop" is the parent-folder key of top-level items, as in FolderNameDialog.
					if (et_folderName.getText().toString().equals("Desktop")) {
						Toast.makeText(context, R.string.write_another_folder_name, Toast.LENGTH_SHORT).show();
						return;
					}
					// Looks up the folder's own record; when several records share the label, only
					// the first one is renamed below.
					List<ViewItemDB> itemsListSugar = ViewItemDB.getItemByLabel(oldFolderName, "Desktop");
					if (itemsListSugar.size() > 0) {
						// move the folder's contents to the new name, then rename the folder itself
						List<ViewItemDB> itemList = ViewItemDB.getAll(oldFolderName, "ASC");
						// Each child is saved on its own as it is updated, and all children are
						// moved before the folder's label changes.
						for (int i = 0; i < itemList.size(); i++) {
							itemList.get(i).parentFolder = et_folderName.getText().toString();
							itemList.get(i).save();
						}
						itemsListSugar.get(0).label = et_folderName.getText().toString();
						itemsListSugar.get(0).save();
					} else {
						// No Desktop item has the old label, so nothing is changed.
						Toast.makeText(context, R.string.unable_to_rename, Toast.LENGTH_SHORT).show();
					}
					desktopView.refreshAppGrid();
					dialog.cancel();
					com.calroro.w10launcher.util.Util.hideSoftKeyboard(context, et_folderName);
				} else {
					et_folderName.setError("Enter folder name");
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int i) {
				com.calroro.w10launcher.util.Util.hideSoftKeyboard(context, et_folderName);
				dialog.cancel();
			}
		});
		builder.create();
		builder.show();
	}
}

/*
 * Asks for a name and creates a folder item at the top level of the desktop. The name is rejected
 * when it is empty, when a Desktop item already has that label, or when it is "Desktop". Otherwise
 * a folder ViewItem is built, styled from the theme pack when one is set, and saved through
 * Utils.addItems. The grid is then refreshed a moment later. The context must be a MainActivity.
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
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.util.Prefs;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;
import desktop.Util.Utils;

import java.util.ArrayList;

public class FolderNameDialog {
	private Context context;

	public FolderNameDialog(Context context) {
		this.context = context;
	}

	@SuppressLint("RestrictedApi")
	public void showDialog() {

		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.custom_alert_dialog_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		builder.setTitle("Create Folder");
		final EditText et_folderName = (EditText) dialogLayout.findViewById(R.id.et_userName);
		et_folderName.setHint("Enter folder name");
		builder.setCancelable(false);
		builder.setView(dialogLayout);
		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty text only marks the field with an error; no item is created.
				if (!et_folderName.getText().toString().isEmpty()) {
					if (ViewItemDB.getItemByLabel(et_folderName.getText().toString(), "Desktop").size() > 0) {
						Toast.makeText(context, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
						return;
					}
					// The same string is the parentFolder value of top-level items, and a folder's
					// contents are found by parentFolder, so a folder with this name would share
					// its contents with the desktop.
					if (et_folderName.getText().toString().equals("Desktop")) {
						Toast.makeText(context, R.string.write_another_folder_name, Toast.LENGTH_SHORT).show();
						return;
					} else {
						ViewItem item = new ViewItem();
						item.useMask = false;
						item.type = "AppFolderIcon";
						//set iconPack to our icon pack for this app
						if (com.calroro.w10launcher.util.Util.getPkgName(context) != null && Prefs.getThemeFolderName(context) != null) {
							item.themeResIdName = Prefs.getThemeFolderName(context);
							item.themePackage = com.calroro.w10launcher.util.Util.getPkgName(context);
							item.resIdName = "filetype_dir";
							item.useTheme = true;
						} else {
							item.resIdName = "filetype_dir";
							item.useTheme = false;
						}
						item.label = et_folderName.getText().toString();
						ArrayList<ViewItem> itemList = new ArrayList<ViewItem>();
						itemList.add(item);
						// A false result from addItems shows the shortcut-limit toast; the delayed
						// refresh below is scheduled either way.
						if (!Utils.addItems(itemList, "Desktop")) {
							Toast.makeText(context, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
						}
						// This is posted with a 300 ms delay on the EditText's handler, so the
						// grid refresh and the keyboard hide run after this click handler has
						// cancelled the dialog.
						et_folderName.postDelayed(new Runnable() {
							@Override
							public void run() {
								((MainActivity) context).desktopView.refreshAppGrid();
								com.calroro.w10launcher.util.Util.hideSoftKeyboard(context, et_folderName);
							}
						}, 300);

						dialog.cancel();
					}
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
		builder.show();
	}
}

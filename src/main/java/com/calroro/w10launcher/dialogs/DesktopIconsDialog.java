/*
 * Lets the user pick which of four system icons (This PC, User, Recycle Bin, Network) appear on
 * the desktop. showDialog ticks each box when a Desktop item with that label exists in ViewItemDB.
 * It keeps freeShortcutSpace as a running count of empty desktop slots minus newly ticked boxes.
 * On OK, each box is compared with its stored preference flag: changed flags are committed first,
 * then MainActivity removes and adds the matching shortcuts and refreshes the grid. The context
 * must be a MainActivity, because the OK handler casts it.
 */
package com.calroro.w10launcher.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;

import desktop.DB.ViewItemDB;
import desktop.Entity.ViewItem;

public class DesktopIconsDialog {
	private Context context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Empty Desktop slots left after the pending ticks; it goes negative when more boxes are
	 * ticked than there are free slots, which blocks OK.
	 */
	private int freeShortcutSpace;

	public DesktopIconsDialog(Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor) {
		this.context = context;
		this.sharedPreferences = sharedPreferences;
		this.editor = editor;
		freeShortcutSpace = 0;
	}


	/**
	 * The suppression covers the androidx appcompat ContextThemeWrapper, whose API is restricted
	 * to its library group.
	 */
	@SuppressLint("RestrictedApi")
	public void showDialog() {
		freeShortcutSpace = 0;
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.desktop_shortcuts_dialog_layout, null);
		dialog.setTitle("Select Desktop Icons");
		// Back presses and outside taps do not close the dialog; it ends only through Cancel or
		// OK.
		dialog.setCancelable(false);
		dialog.setView(dialogLayout);
		final CheckBox cb_this_pc, cb_user, cb_recycle_bin, cb_network;
		cb_this_pc = dialogLayout.findViewById(R.id.cb_this_pc);
		cb_user = dialogLayout.findViewById(R.id.cb_user);
		cb_recycle_bin = dialogLayout.findViewById(R.id.cb_recycle_bin);
		cb_network = dialogLayout.findViewById(R.id.cb_network);


		// The initial ticks come from the database, not from the preference flags that the OK
		// handler compares against.
		if (ViewItemDB.getItemByLabel(context.getString(R.string.user), "Desktop").size() > 0) {
			cb_user.setChecked(true);
		}
		if (ViewItemDB.getItemByLabel(context.getString(R.string.this_pc), "Desktop").size() > 0) {
			cb_this_pc.setChecked(true);
		}
		if (ViewItemDB.getItemByLabel(context.getString(R.string.recycle_bin), "Desktop").size() > 0) {
			cb_recycle_bin.setChecked(true);
		}
		if (ViewItemDB.getItemByLabel(context.getString(R.string.network), "Desktop").size() > 0) {
			cb_network.setChecked(true);
		}

		// Boxes ticked here already own a slot, so they are not subtracted; only changes made by
		// tapping move the count.
		freeShortcutSpace = ViewItemDB.getEmptySlots("Desktop").size();

		// Each listener runs after the box has toggled: ticking takes a slot and unticking gives
		// one back. Example: with 2 free slots, ticking This PC and Network gives 0, and ticking
		// User as well gives -1, so OK shows the limit toast. Unticking a pre-ticked User from 0
		// gives 1, which leaves room to tick Network.
		cb_this_pc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb_this_pc.isChecked()) {
					freeShortcutSpace = freeShortcutSpace - 1;

				} else {
					freeShortcutSpace = freeShortcutSpace + 1;

				}
			}
		});
		cb_user.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb_user.isChecked()) {
					freeShortcutSpace = freeShortcutSpace - 1;

				} else {
					freeShortcutSpace = freeShortcutSpace + 1;

				}
			}
		});
		cb_recycle_bin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb_recycle_bin.isChecked()) {
					freeShortcutSpace = freeShortcutSpace - 1;

				} else {
					freeShortcutSpace = freeShortcutSpace + 1;

				}
			}
		});
		cb_network.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb_network.isChecked()) {
					freeShortcutSpace = freeShortcutSpace - 1;

				} else {
					freeShortcutSpace = freeShortcutSpace + 1;

				}
			}
		});
		dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}

		});
		dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// A negative count means the ticked icons exceed the free slots; nothing is stored
				// or changed and only the limit toast is shown.
				if (freeShortcutSpace >= 0) {
					// All decisions are gathered first, so every preference write is committed
					// before any MainActivity call runs.
					boolean addShortcut_This_Pc = false, addShortcut_User = false, addShortcut_Recycle_Bin = false, addShortcut_Network = false;
					boolean removeShortcut_User = false, removeShortcut_This_PC = false, removeShortcut_Recycle_Bin = false, removeShortcut_Network = false;
					//first check if user checkbox is checked and then decide weather to add shortcut or not
					if (cb_user.isChecked()) {
						// A missing key counts as present for User, This PC and Recycle Bin
						// (default true) but as absent for Network (default false). So on a fresh
						// install, unticking User removes it and ticking Network adds it.
						if (!sharedPreferences.getBoolean("isUserShortcutPresent", true)) {
							editor.putBoolean("isUserShortcutPresent", true);
							editor.commit();
							addShortcut_User = true;
						}
					} else {
						if (sharedPreferences.getBoolean("isUserShortcutPresent", true)) {
							editor.putBoolean("isUserShortcutPresent", false);
							editor.commit();
							removeShortcut_User = true;
						}
					}

					if (cb_this_pc.isChecked()) {
						//if checkBox is checked then check if shortcut is already present or not (default value should be true)
						if (!sharedPreferences.getBoolean("isThisPcShortcutPresent", true)) {
							editor.putBoolean("isThisPcShortcutPresent", true);
							editor.commit();
							addShortcut_This_Pc = true;
						}
					} else {
						if (sharedPreferences.getBoolean("isThisPcShortcutPresent", true)) {
							editor.putBoolean("isThisPcShortcutPresent", false);
							editor.commit();
							removeShortcut_This_PC = true;
						}
					}


					if (cb_recycle_bin.isChecked()) {
						//if checkBox is checked then check if shortcut is already present or not (default value should be true)
						if (!sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {
							editor.putBoolean("isRecycleBinShortcutPresent", true);
							editor.commit();
							addShortcut_Recycle_Bin = true;
						}
					} else {
						if (sharedPreferences.getBoolean("isRecycleBinShortcutPresent", true)) {
							editor.putBoolean("isRecycleBinShortcutPresent", false);
							editor.commit();
							removeShortcut_Recycle_Bin = true;
						}
					}

					if (cb_network.isChecked()) {
						//if checkBox is checked then check if shortcut is already present or not
						if (!sharedPreferences.getBoolean("isNetworkShortcutPresent", false)) {
							editor.putBoolean("isNetworkShortcutPresent", true);
							editor.commit();
							addShortcut_Network = true;
						}
					} else {
						if (sharedPreferences.getBoolean("isNetworkShortcutPresent", false)) {
							editor.putBoolean("isNetworkShortcutPresent", false);
							editor.commit();
							removeShortcut_Network = true;
						}
					}

					// Every removal is issued before any addition, which matches the count check
					// above that treats unticked icons as freed slots.
					if (removeShortcut_User) {
						((MainActivity) context).removeSysIconShortcut(context.getString(R.string.user));
					}
					if (removeShortcut_This_PC) {
						((MainActivity) context).removeSysIconShortcut(context.getString(R.string.this_pc));
					}
					if (removeShortcut_Recycle_Bin) {
						((MainActivity) context).removeSysIconShortcut(context.getString(R.string.recycle_bin));
					}
					if (removeShortcut_Network) {
						((MainActivity) context).removeSysIconShortcut(context.getString(R.string.network));
					}
					if (addShortcut_User) {
						//if Check box is checked and shortcut is not present then add shortcut on view
						((MainActivity) context).addShortcut(new ViewItem(context.getString(R.string.user), "SystemIcon", "user", "computer.user"));
					}
					if (addShortcut_This_Pc) {
						//if Check box is checked and shortcut is not present then add shortcut on view
						((MainActivity) context).addShortcut(new ViewItem(context.getString(R.string.this_pc), "SystemIcon", "this_pc", "computer.this.pc"));
					}
					// The Recycle Bin image depends on MainActivity.checkIfEmpty(): true picks
					// recycle_bin and false picks recycle_bin_filled.
					if (addShortcut_Recycle_Bin) {
						//if Check box is checked and shortcut is not present then add shortcut on view
						if (((MainActivity) context).checkIfEmpty()) {
							((MainActivity) context).addShortcut(new ViewItem(context.getString(R.string.recycle_bin), "SystemIcon", "recycle_bin", "computer.recycle.bin"));
						} else {
							((MainActivity) context).addShortcut(new ViewItem(context.getString(R.string.recycle_bin), "SystemIcon", "recycle_bin_filled", "computer.recycle.bin"));
						}
					}
					if (addShortcut_Network) {
						//if Check box is checked and shortcut is not present then add shortcut on view
						((MainActivity) context).addShortcut(new ViewItem(context.getString(R.string.network), "SystemIcon", "network_icon", "computer.network"));
					}
					((MainActivity) context).desktopView.refreshAppGrid();
					dialogInterface.dismiss();
				} else {
					Toast.makeText(context, context.getString(R.string.shortcut_limit), Toast.LENGTH_LONG).show();
				}
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}
}

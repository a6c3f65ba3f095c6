/*
 * Shows one of two information dialogs. In username mode it invents a device username, stores it,
 * sets showUsernameDialog to false, commits, and fires the callback, all before the dialog is
 * shown. Otherwise it explains ad removal with an image. Done only closes the dialog.
 */
package com.calroro.w10launcher.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.callbacks.DeviceNameCallback;

import java.util.Random;

public class InfoDialog {
	private Activity context;
	private DeviceNameCallback deviceNameCallback;
	private boolean isUsernameInfo;
	private SharedPreferences.Editor editor;

	public InfoDialog(Activity context, boolean isUsernameInfo, SharedPreferences.Editor editor, DeviceNameCallback deviceNameCallback) {
		this.context = context;
		this.isUsernameInfo = isUsernameInfo;
		this.editor = editor;
		this.deviceNameCallback = deviceNameCallback;
	}

	@SuppressLint("RestrictedApi")
	public void showDialog() {

		View dialogLayout = context.getLayoutInflater().inflate(R.layout.custom_info_alert_dialog_layout, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		ImageView iv_usernameInfo = (ImageView) dialogLayout.findViewById(R.id.iv_usernameInfo);
		dialog.setCancelable(false);
		dialog.setView(dialogLayout);

		if (isUsernameInfo) {
			dialog.setTitle("Device Info");
			Random rand = new Random();
			// nextInt(100) yields 0 to 99, so num runs from 1 to 100; for example, 42 gives the
			// name FM_42, which is both shown and stored below.
			int num = rand.nextInt(100) + 1;
			dialog.setMessage(context.getString(R.string.your_device_username_is)+" " + "FM_" + num + "\n" + " \n"+context.getString(R.string.you_can_change_device_name));
			editor.putBoolean("showUsernameDialog", false);
			editor.putString("username", "FM_" + num);
			editor.commit();
			// The callback is optional and runs right after the commit, not when Done is tapped.
			if(deviceNameCallback!=null){
				deviceNameCallback.onSuccess();
			}
		} else {
			dialog.setTitle("Remove Ads Info");
			dialog.setMessage(R.string.you_can_remove_ads_later);
			// This image view gets a picture only in ads mode; in username mode it keeps whatever
			// the layout gives it.
			iv_usernameInfo.setImageResource(R.drawable.remove_ads_info);
		}

		dialog.setNegativeButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = dialog.create();
		alert.show();
	}
}

/*
 * Shows a non-cancelable dialog prefilled with the saved "username" preference and writes the
 * edited value back through the given editor. Cancel hides the keyboard and closes without saving;
 * Done saves a non-empty name, commits it, then notifies the optional callback before closing.
 */
package com.calroro.w10launcher.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.callbacks.DeviceNameCallback;
import com.calroro.w10launcher.util.Util;

/**
 * Changes the device's user name ("username"), the name other devices see in LAN sharing. An
 * empty name is refused and the dialog stays open.
 */
public class UserNameDialog {
	private MainActivity context;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private DeviceNameCallback deviceNameCallback;

	public UserNameDialog(MainActivity context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor, DeviceNameCallback deviceNameCallback) {
		this.context = context;
		this.sharedPreferences = sharedPreferences;
		this.editor = editor;
		this.deviceNameCallback = deviceNameCallback;
	}

	@SuppressLint("RestrictedApi")
	public void showDialog() {
		View dialogLayout = context.getLayoutInflater().inflate(R.layout.custom_alert_dialog_layout, null);
		final EditText et_userName = (EditText) dialogLayout.findViewById(R.id.et_userName);
		et_userName.setHint(R.string.main_enter_device_name);
		// An unset preference shows an empty field.
		et_userName.setText(sharedPreferences.getString("username", ""));
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		builder.setTitle(R.string.device_name);
		// Back and outside taps do not close it, so only Cancel or a saved name end the dialog.
		builder.setCancelable(false);
		builder.setView(dialogLayout);
		// A null listener here still creates the button; its real listener is set after show, when
		// getButton can return it.
		builder.setPositiveButton("Done", null);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Util.hideSoftKeyboard(context, et_userName);
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// Replaced after show so that an empty name keeps the dialog open.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so only a wholly empty field is refused.
				String name = et_userName.getText().toString();
				if (name.isEmpty()) {
					et_userName.setError(context.getString(R.string.main_enter_device_name));
					return;
				}
				editor.putString("username", name);
				// commit writes before returning, so the name is stored before the callback runs.
				editor.commit();
				if (deviceNameCallback != null) {
					deviceNameCallback.onSuccess();
				}
				Util.hideSoftKeyboard(context, et_userName);
				alertDialog.dismiss();
			}
		});
	}
}

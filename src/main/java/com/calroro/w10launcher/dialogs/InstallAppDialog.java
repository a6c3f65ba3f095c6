package com.calroro.w10launcher.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.view.ContextThemeWrapper;

import com.calroro.w10launcher.R;

/**
 * Asks whether to install a package that is not on the device; yes opens its store page, or the
 * store's web page when no app handles market links.
 */
public class InstallAppDialog {
	private Activity context;
	private String pkg;
	private int imageRes;
	private String appName;

	public InstallAppDialog(Activity context, String pkg, int imageRes, String appName) {
		this.context = context;
		this.pkg = pkg;
		this.imageRes = imageRes;
		this.appName = appName;
	}

	@SuppressLint("RestrictedApi")
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		builder.setTitle(R.string.market_install_app);
		builder.setIcon(imageRes);
		// An empty name falls back to the package name.
		builder.setMessage(context.getString(R.string.market_install_app_question, appName == null || appName.isEmpty() ? pkg : appName));
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
				} catch (ActivityNotFoundException e) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
				}
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}

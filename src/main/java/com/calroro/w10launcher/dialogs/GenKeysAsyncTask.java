/*
 * Generates a public/private key pair off the UI thread into files opened by MainActivity. Back on
 * the UI thread, it recomputes the key fingerprints and closes the progress dialog. A failed run
 * deletes both key files and shows an error toast. The activity passed in must be a MainActivity.
 */
package com.calroro.w10launcher.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.activity.MainActivity;
import com.calroro.w10launcher.util.KeyGenerator;

import java.io.File;
import java.io.FileOutputStream;

public class GenKeysAsyncTask extends AsyncTask<Void, Void, Void> {
	private Activity context;
	private final boolean startServerOnFinish;
	/**
	 * Set on the background thread and read in onPostExecute; AsyncTask makes that write visible
	 * on the UI thread.
	 */
	private boolean failed;

	public GenKeysAsyncTask(Activity context, ProgressDialog keysProgressDialog,
							boolean startServerOnFinish) {
		this.context = context;
		((MainActivity) context).keysProgressDialog = keysProgressDialog;
		this.startServerOnFinish = startServerOnFinish;
	}

	@Override
	protected Void doInBackground(Void... unused) {
		try {
			FileOutputStream pubout = ((MainActivity) context).buildPublickeyOutStream();
			FileOutputStream privout = ((MainActivity) context).buildPrivatekeyOutStream();
			try {
				KeyGenerator kgen = new KeyGenerator();
				kgen.generate(pubout, privout);
			} finally {
				// Both streams are closed even if generation throws. Every exception is caught,
				// so onPostExecute always runs.
				pubout.close();
				privout.close();
			}
		} catch (Exception e) {
			// Partial keys are dropped, so no fingerprint comes from them and the next start
			// generates them again.
			failed = true;
			new File(context.getFilesDir(), MainActivity.PUBLIC_KEY_FILE).delete();
			new File(context.getFilesDir(), MainActivity.PRIVATE_KEY_FILE).delete();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		super.onPostExecute(unused);
		((MainActivity) context).calcPubkeyFingerprints();
		if (failed) {
			Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_LONG).show();
		}
		try {
			// A finishing activity's dialog is left alone, and any error from dismissing it is
			// only logged.
			if (!context.isFinishing()) {
				if (((MainActivity) context).keysProgressDialog != null && ((MainActivity) context).keysProgressDialog.isShowing()) {
					((MainActivity) context).keysProgressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

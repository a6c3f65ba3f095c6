package com.calroro.w10launcher;

import android.app.Application;
import android.content.Intent;

public class FileExplorerApp extends Application {

	/** The result handed back to the activity that asked this app to pick a file; the picked file's Uri is set on it. */
	public Intent getFileAttachIntent() {
		return new Intent(Intent.ACTION_GET_CONTENT);
	}
}

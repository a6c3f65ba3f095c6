package com.calroro.w10launcher;

import android.app.Application;
import android.content.Intent;

import com.calroro.w10launcher.DB.FilesPathDAO;

import desktop.DB.ViewItemDB;

public class FileExplorerApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ViewItemDB.init(this);
		FilesPathDAO.init(this);
	}

	/** The result handed back to the activity that asked this app to pick a file; the picked file's Uri is set on it. */
	public Intent getFileAttachIntent() {
		return new Intent(Intent.ACTION_GET_CONTENT);
	}
}

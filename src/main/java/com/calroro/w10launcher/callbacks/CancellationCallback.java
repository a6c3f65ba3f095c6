package com.calroro.w10launcher.callbacks;

public interface CancellationCallback {
    /**
     * Called when the user cancels the dialog.
     */
    void onCancel();
}

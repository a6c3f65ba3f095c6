package com.calroro.w10launcher.callbacks;

public interface OperationCallback<T> {
    /**
     * Called on the UI thread once the operation has finished.
     */
    T onSuccess();

    /**
     * Called on the UI thread when the operation failed; the worker has already said so.
     */
    void onFailure(Throwable e);
}

/*
 * Single-method callback that InfoDialog fires once it has stored a generated device username.
 */
package com.calroro.w10launcher.callbacks;

public interface DeviceNameCallback {
	void onSuccess();
}

package com.cyveto.mj.zbluetooth.sdk;

/**
 * Receives the Zeemote controller's keys and connection changes from ZKeyEvent. The implementation
 * must be an Activity: ZKeyEvent delivers each call on its UI thread.
 */
public interface ZKeyCallback {
	boolean onZKeyDown(int position);

	boolean onZKeyUp(int position);

	boolean onZKeyLongPress(int position);

	void onDeviceAttach();

	void onDeviceDetatch();
}

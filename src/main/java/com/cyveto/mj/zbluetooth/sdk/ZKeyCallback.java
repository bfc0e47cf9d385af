package com.cyveto.mj.zbluetooth.sdk;

/**
 * Receives the Zeemote controller's keys and connection changes from ZKeyEvent. The implementation
 * must be an Activity: ZKeyEvent delivers each call on its UI thread.
 */
public interface ZKeyCallback {
	boolean onZKeyDown(int keyCode);

	boolean onZKeyUp(int keyCode);

	boolean onZKeyLongPress(int keyCode);

	void onDeviceAttach();

	void onDeviceDetatch();
}

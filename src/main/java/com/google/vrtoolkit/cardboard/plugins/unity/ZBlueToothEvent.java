package com.google.vrtoolkit.cardboard.plugins.unity;

/** The plain Bluetooth event switch, turned off by ZKeyEvent once a Zeemote controller attaches. */
public class ZBlueToothEvent {
	static boolean isEnable = true;

	public static void setEnable(boolean enable){
		isEnable = enable;
	}
}

package com.cyveto.mj.zbluetooth.sdk;

import android.content.Context;

import com.google.vrtoolkit.cardboard.plugins.unity.ZKeyEvent;

public class ZGameBTUtil {

	/**
	 * Joins the activity to the ZKeyEvent bridge, creating the bridge first so that reconnect polling
	 * can start; null stops delivery and polling. While ZKeyEvent is disabled both calls do nothing.
	 */
	public static void setMzKeyCallback(ZKeyCallback callback){
		if(callback != null){
			ZKeyEvent.getInstance((Context)callback);
		}
		ZKeyEvent.setCallback(callback);
	}

	public static void disconnect(){
		ZKeyEvent.disconnect();
	}
}

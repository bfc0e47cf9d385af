/*
 * Bridges a Bluetooth gamepad SDK to a Unity scene. The activity registers itself as the key
 * callback while resumed, turns each key code into a readable label through a lookup table, and
 * forwards connection and key events to Unity as messages. The table is filled in onCreate, and
 * the callback is only registered in onResume, so the labels are ready before any key event can
 * arrive. Finishing the activity clears the callback and disconnects the controller.
 */
package com.cyveto.mj.zgamebt.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;

import com.cyveto.mj.zbluetooth.sdk.ZGameBTUtil;
import com.cyveto.mj.zbluetooth.sdk.ZKeyCallback;
import com.unity3d.player.UnityPlayer;

public class GameActivty extends Activity implements ZKeyCallback {
	 /**
	  * Maps controller key codes to labels, such as 102 to "A" and 289 to the d-pad-up label; it
	  * is filled once in initKeyValues.
	  */
	 SparseArray<String> stateMap=new  SparseArray<String>();
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initKeyValues();
	}
	 private void initKeyValues() {
		 stateMap.put(102, "A");
		 stateMap.put(103, "B");
		 stateMap.put(104, "X");
		 stateMap.put(272, "Y");
		 stateMap.put(274, "R1");
		 stateMap.put(278, "R2");
		 stateMap.put(276, "R3");
		 stateMap.put(273, "L1");
		 stateMap.put(277, "L2");
		 stateMap.put(275, "L3");
		 stateMap.put(280, "SELECT");
		 stateMap.put(279, "SRART");
		 stateMap.put(105, "HOME");
		 stateMap.put(289, "方向键上");
		 stateMap.put(291, "方向键右");
		 stateMap.put(293, "方向键下");
		 stateMap.put(295, "方向键左");
		 stateMap.put(290, "方向键右上");
		 stateMap.put(292, "方向键右下");
		 stateMap.put(294, "方向键左下");
		 stateMap.put(296, "方向键左上");
		 stateMap.put(257, "左摇杆上");
		 stateMap.put(259, "左摇杆右");
		 stateMap.put(261, "左摇杆下");
		 stateMap.put(263, "左摇杆左");
		 stateMap.put(258, "左摇杆右上");
		 stateMap.put(260, "左摇杆右下");
		 stateMap.put(262, "左摇杆左下");
		 stateMap.put(264, "左摇杆左上");
		 stateMap.put(145, "右摇杆上");
		 stateMap.put(147, "右摇杆右");
		 stateMap.put(149, "右摇杆下");
		 stateMap.put(151, "右摇杆左");
		 stateMap.put(146, "右摇杆右上");
		 stateMap.put(148, "右摇杆右下");
		 stateMap.put(150, "右摇杆左下");
		 stateMap.put(152, "右摇杆左上");
	 }

	@Override public void onDeviceAttach() {
	    	String msg="遥控器已连接";
	    	System.out.println("========:"+msg);
	    	
	    	// Unity receives this only if its CyveToZeemoteManager object has a
	    	// Game2_DeviceAttach method; the same applies to every name sent below.
	    	UnityPlayer.UnitySendMessage("CyveToZeemoteManager", "Game2_DeviceAttach", "");
	    }
	
	    @Override
	    public void onDeviceDetatch() {
			String msg="遥控器未连接";
	    	
	    	System.out.println("========:"+msg);
	    	UnityPlayer.UnitySendMessage("CyveToZeemoteManager", "Game2_DeviceDetatch", "");
	    	
	    }   
	    @Override
	    public boolean  onZKeyDown(int keyCode) {
	    	// A code missing from the map makes get return null, so the message becomes the press
	    	// prefix followed by "null"; the long-press and release handlers behave the same way.
	    	String msg="按下"+stateMap.get(keyCode);
	    	System.out.println("========:"+msg);
	    	UnityPlayer.UnitySendMessage("CyveToZeemoteManager", "Game2_onZKeyDown", msg);
	    	
	    	return false;
	    }

	    @Override
	    public boolean onZKeyLongPress(int keyCode) {
	    	String msg="长按"+stateMap.get(keyCode);
	    	System.out.println("========:"+msg);	    	
	    	UnityPlayer.UnitySendMessage("CyveToZeemoteManager", "Game2_onZKeyLongPress", msg);
	    	return false;
	    }   
	    
	    @Override
	    public boolean onZKeyUp(int keyCode) {
	    	String msg="抬起"+stateMap.get(keyCode);
	    	System.out.println("========:"+msg);
	    	UnityPlayer.UnitySendMessage("CyveToZeemoteManager", "Game2_onZKeyUp", msg);
	    	return false;
	    }
	    @Override
	    protected void onResume() {
	    	// Registering here and clearing in onPause means SDK key events reach Unity only while
	    	// this activity is in the foreground.
	    	ZGameBTUtil.setMzKeyCallback(this);
	    	super.onResume();
	    }
	    @Override
	    protected void onPause() {
	    	ZGameBTUtil.setMzKeyCallback(null);
	    	super.onPause();
	    }
	    

	    @Override
	    public void finish() {
	    	// Clears the callback before disconnecting, so later events from the SDK are not sent
	    	// to this finishing activity.
	    	ZGameBTUtil.setMzKeyCallback(null);
	    	ZGameBTUtil.disconnect();
	    	super.finish();
	    }
	    
	    /**
	     * Passes straight to the default handling, so ordinary Android key events are not
	     * forwarded to Unity; only the SDK callbacks are.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	return super.onKeyDown(keyCode, event);
	    }
	    
}

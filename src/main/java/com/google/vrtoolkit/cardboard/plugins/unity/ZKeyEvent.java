/*
 * Connects a Bluetooth joystick controller and turns its button and stick events into Android key
 * codes, which it delivers as key-down, key-up and long-press calls to an Activity that implements
 * ZKeyCallback. getInstance creates one shared instance that owns the Controller and StateManager,
 * and initData attaches the listeners and starts connecting. Until a device connects, a static
 * timer checks the connection UI every 3 s and advances or restarts it. The callback, connection
 * flag and enable flag are static, so the listeners, both timers and the public setters all share
 * them. Call getInstance before setCallback, because polling starts only once an instance exists.
 */
package com.google.vrtoolkit.cardboard.plugins.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import com.cyveto.mj.zbluetooth.sdk.ZKeyCallback;
import com.zeemote.zc.AndroidApplicationStorage;
import com.zeemote.zc.Controller;
import com.zeemote.zc.IStorage;
import com.zeemote.zc.IStreamConnector;
import com.zeemote.zc.event.BatteryEvent;
import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;
import com.zeemote.zc.ui.HiddenState;
import com.zeemote.zc.ui.IProcessingDialogStateListener;
import com.zeemote.zc.ui.ProcessingDialogState;
import com.zeemote.zc.ui.State;
import com.zeemote.zc.ui.StateManager;
import com.zeemote.zc.ui.UserChoiceState;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ZKeyEvent {
	
	private static String TAG = "ZKeyEvent";
	private Context mContext;
	/**
	 * Every dispatch casts this to Activity, so the callback must be an Activity. While it is
	 * null, events are dropped.
	 */
	static ZKeyCallback mCallback;
	static ZKeyEvent mInstance;
	private Controller mController;
	StateManager mStateManager;
	private Timer mTimer;
	/**
	 * Holds the last axis extreme for each axis: 0 while centered, and 127 or -128 while that
	 * direction is held.
	 */
	private int mX = 0,mY = 0;
	private int mDelayTimes = 0;
	/**
	 * With mDelayTimes counting repeat ticks, this flag keeps each hold to one long-press call.
	 */
	private boolean isLongSend = false;
	/**
	 * Set once processingDone has advanced the processing dialog. Until it is cleared, the poller
	 * does not attach a listener to it again.
	 */
	boolean stateGone = false;
	/**
	 * Written by the status listener and read by the poller. Once it is true, the poller cancels
	 * itself.
	 */
	static boolean isDeviceConn = false;
	private static boolean isEnable = true;
	private static int mKeyDownDelay = 500;// 按住时重复按键的间隔(毫秒)
	
	static Timer reConnectTimer = null;
	
	private ZKeyEvent(Context context){
		mContext = context;
		initData();
	}
	
	/**
	 * Returns null while disabled. The context is used only on first creation; later calls return
	 * the existing instance, whatever context they pass.
	 */
	public static ZKeyEvent getInstance(Context context){
		if(!isEnable){
			return null;
		}
		if(mInstance == null){
			mInstance = new ZKeyEvent(context);
		}
		return mInstance;
	}
	
	/**
	 * A non-null callback with no device connected starts polling, and a null callback cancels the
	 * poller. A callback set while connected leaves the timers as they are.
	 */
	public static void setCallback(ZKeyCallback callback){
		if(!isEnable){
			return;
		}
		mCallback = callback;
		if(mCallback != null && !isDeviceConn){
			startReconnect();
		}else if(mCallback == null && reConnectTimer != null){
			reConnectTimer.cancel();
		}
	}
	
	/**
	 * Disabling also disconnects and drops the instance and callback. Enabling again does not
	 * reconnect; the next getInstance call builds a new instance.
	 */
	public static void setEnable(boolean enable){
		isEnable = enable;
		if(!enable){
			disconnect();
		}
	}
	
	public static void setKeyDownDelay(int delay){
		// Values of zero or below become 1 ms. The new value affects only repeat timers started
		// after this call.
		mKeyDownDelay = delay>0?delay:1;
	}
	
	/**
	 * Runs from the constructor, and again from the poller to restart connecting from a fresh
	 * Controller.
	 */
	final void initData(){
		// A rebuild disconnects the controller it replaces, so no old one is left with its listeners.
		if(mController != null){
			try {
				mController.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mController = new Controller(1);
		IStorage storage = AndroidApplicationStorage.getStorage(mContext);
		IStreamConnector connector = storage.getLastStreamConnector(mController.getId());
		// Clears the stored connector when checkAddress finds it points at a different bonded
		// device, so connecting does not reuse a stale address.
		if(!checkAddress(connector)){
			storage.setLastStreamConnector(mController.getId(), null);
		}
		mStateManager = StateManager.getStateManager(mController, storage);
		mController.addButtonListener(new IButtonListener(){
			@Override
			public void buttonReleased(ButtonEvent event) {
				int code = KeyEvent.KEYCODE_UNKNOWN;
				// Game actions 5, 7 and 8 map to L2, R1 and L1, and any other action becomes
				// KEYCODE_UNKNOWN. Press and release share this table, so every up matches its
				// down.
				switch(event.getButtonGameAction()){
				case 5:
					code = KeyEvent.KEYCODE_BUTTON_L2;
					break;
				case 7:
					code = KeyEvent.KEYCODE_BUTTON_R1;
					break;
				case 8:
					code = KeyEvent.KEYCODE_BUTTON_L1;
					break;
				}
				onKeyUp(code);
			}
			@Override
			public void buttonPressed(ButtonEvent event) {
				int code = KeyEvent.KEYCODE_UNKNOWN;
				switch(event.getButtonGameAction()){
				case 5:
					code = KeyEvent.KEYCODE_BUTTON_L2;
					break;
				case 7:
					code = KeyEvent.KEYCODE_BUTTON_R1;
					break;
				case 8:
					code = KeyEvent.KEYCODE_BUTTON_L1;
					break;
				}
				onKeyDown(code);
			}
		});
		mController.addJoystickListener(new IJoystickListener(){
			@Override
			public void joystickMoved(JoystickEvent event) {
				int x = event.getX();
				int y = event.getY();
				// At most one branch runs per event, tried in order, so on a diagonal the x axis
				// is reported first. A press fires only at the extremes 127 or -128, and the
				// release comes only after the axis drops inside ±100. For example, x moving
				// 127→110 keeps RIGHT held, while 127→90 releases it.
				if(mX == 0 && x == 127){
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
					mX = x;
					delayKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
				}else if(mX == 0 && x == -128){
					onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
					mX = x;
					delayKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
				}else if(mY == 0 && y == 127){
					onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
					mY = y;
					delayKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
				}else if(mY == 0 && y == -128){
					onKeyDown(KeyEvent.KEYCODE_DPAD_UP);
					mY = y;
					delayKeyDown(KeyEvent.KEYCODE_DPAD_UP);
				}else if(mX == 127 && x < 100){
					// Stopping the repeat timer first means no repeated key-down can arrive after
					// the key-up.
					cancelDelay();
					onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
					mX = 0;
				}else if(mX == -128 && x > -100){
					cancelDelay();
					onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
					mX = 0;
				}else if(mY == 127 && y < 100){
					cancelDelay();
					onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
					mY = 0;
				}else if(mY == -128 && y > -100){
					cancelDelay();
					onKeyUp(KeyEvent.KEYCODE_DPAD_UP);
					mY = 0;
				}
			}
		});
		mController.addStatusListener(new IStatusListener(){
			@Override
			public void disconnected(DisconnectEvent event) {
				// Repeats are stopped on both disconnect and connect, so a held direction stops
				// firing. The poller's first tick comes 3 s after it starts, by which time the
				// flag below is false.
				cancelDelay();
				onDeviceDetatch();
				isDeviceConn = false;
			}
			@Override
			public void batteryUpdate(BatteryEvent event) {
			}
			@Override
			public void connected(ControllerEvent event) {
				cancelDelay();
				onDeviceAttach();
				isDeviceConn = true;
			}
		});
		final State currentState = mStateManager.getCurrentState();
		// 0 -> hidden state
		if (currentState.getStateType() == 0) {
			try {
				HiddenState state = (HiddenState)currentState;
				state.startConnectionProcess();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Repeats run on a timer thread: the first comes after mKeyDownDelay, then one follows every
	 * mKeyDownDelay. With 500 ms, the third repeat, at 1500 ms, also sends the single long press.
	 */
	private void delayKeyDown(final int keyCode){
		cancelDelay();
		mDelayTimes = 0;
		isLongSend = false;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	mDelayTimes++;
            	onKeyDown(keyCode);
            	if(mDelayTimes>2 && !isLongSend){
            		onKeyLongPress(keyCode);
            		isLongSend = true;
            	}
            }
        }, mKeyDownDelay, mKeyDownDelay);
	}
	
	/**
	 * Each new repeat timer is preceded by this call, so at most one timer is ever repeating.
	 */
	private void cancelDelay(){
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Does nothing until getInstance has created the instance, so setCallback before getInstance
	 * starts no polling. Every 3 s it advances the connection UI, and it stops itself once a
	 * device is connected. A new poller replaces any earlier one, so only one polls at a time.
	 */
	private static void startReconnect(){
		if(mInstance == null){
			return;
		}
		if(reConnectTimer != null){
			reConnectTimer.cancel();
		}
		// The task cancels the timer it captured, not reConnectTimer, so it stops itself even
		// after a newer poller has replaced the field.
		final Timer timer = new Timer();
		reConnectTimer = timer;
		reConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
            	if(mInstance == null || isDeviceConn || mInstance.mStateManager == null){
            		timer.cancel();
            		return;
            	}
            	final State localState = mInstance.mStateManager.getCurrentState();
            	final int type = localState.getStateType();
            	// 2 -> processing state, 1 -> user choice state
            	if (mCallback != null && type == 2 && !mInstance.stateGone) {
					((Activity) mCallback).runOnUiThread(new Runnable() {
						public void run() {
							if (mCallback != null && localState != null) {
								mInstance.processing((ProcessingDialogState)localState);
							}
						}
					});
            	} else if (type == 1) {
            		// In a choice state, selects the first entry whose name starts with the
            		// controller prefix, ignoring case. If no entry matches, the connection is
            		// rebuilt and retried on the next tick.
            		boolean isAchieve = false;
            		if (localState != null) {
    					final String[] list = ((UserChoiceState)localState).getChoiceList();
    					for (int i=0; i<list.length; i++) {
    						if (list[i] != null && list[i].toLowerCase(Locale.US).startsWith("zeemote js")) {
    							((UserChoiceState)localState).select(i);
    							isAchieve = true;
    							break;
    						}
    					}
    				}
            		if(!isAchieve){
                		mInstance.stateGone = false;
                		mInstance.initData();
            		}
            	} else {
            		// Any other state also rebuilds the connection. Leaving a processing state
            		// that was already advanced clears stateGone, so the next processing dialog is
            		// handled.
            		if(type == 2){
                		mInstance.stateGone = false;
                	}
            		mInstance.initData();
            	}
            }
        },3000,3000);
	}
	
	/**
	 * Returns false only when three things hold: a connector exists, a bonded device whose name
	 * has the prefix has an address, and URI characters 8–19 differ from that address. Every other
	 * case returns true, including an IOException. If several devices match, the last one's
	 * address is used. The address is lowercased with colons removed, giving 12 characters to
	 * compare with the 12-character substring.
	 */
	private static boolean checkAddress(IStreamConnector connector){
		if(connector!=null){// needCheck Address
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> set = adapter.getBondedDevices();
			boolean hasMatch = false;
			String address = "";
			for(BluetoothDevice device:set){
				if(device.getName() != null && device.getName().toLowerCase(Locale.US).startsWith("zeemote js")){
					hasMatch = true;
					address = device.getAddress().toLowerCase(Locale.US).replaceAll(":", "");
				}
			}
			if(hasMatch && !address.isEmpty()){
				try {
					String uri = connector.getUri();
					// URIs of 20 characters or fewer skip the comparison and count as matching.
					if(!uri.isEmpty() && uri.length()>20){
						uri = uri.substring(8,20);
						if(!address.equals(uri)){
							return false;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * When processing finishes, the listener advances the dialog once. It posts through a Handler
	 * bound to the calling thread, which is the UI thread when called from the poller.
	 */
	final void  processing(final ProcessingDialogState processingState) {
		processingState.setProcessingDialogStateListener(new IProcessingDialogStateListener() {
			final Handler handler = new Handler();
			@Override
			public void messageUpdated(ProcessingDialogState state, final String message) {
				handler.post(new Runnable() {
					public void run() {
					}
				});
			}
			@Override
			public void processingDone(ProcessingDialogState state) {
				handler.post(new Runnable() {
					public void run() {
						if (!stateGone) {
							try {
								processingState.next();
							} catch (Exception e) {
								e.printStackTrace();
							}
							stateGone = true;
						}
					}
				});
			}
		});
	}
	
	/**
	 * Posts to the UI thread and checks the callback again there, because it may have been cleared
	 * in between. The key is delivered only while that activity is the top task. The other
	 * dispatch methods below work the same way.
	 */
	private void onKeyDown(final int keyCode){
		if(mCallback!=null){
			final Activity activity = (Activity)mCallback;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mCallback!=null && isTopActivity(activity)){
						mCallback.onZKeyDown(keyCode);
					}
				}
			});
		}
	}
	
	private void onDeviceDetatch(){
		if(mCallback!=null){
			final Activity activity = (Activity)mCallback;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mCallback!=null && isTopActivity(activity)){
						mCallback.onDeviceDetatch();
					}
				}
			});
		}
		// Called even when no callback is set, but it polls only if an instance still exists.
		startReconnect();
	}
	
	private void onDeviceAttach(){
		ZBlueToothEvent.setEnable(false);// 蓝牙事件关闭
		if(mCallback!=null){
			final Activity activity = (Activity)mCallback;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mCallback!=null && isTopActivity(activity)){
						mCallback.onDeviceAttach();
					}
				}
			});
		}
	}
	
	private void onKeyUp(final int keyCode){
		if(mCallback!=null){
			final Activity activity = (Activity)mCallback;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mCallback!=null && isTopActivity(activity)){
						mCallback.onZKeyUp(keyCode);
					}
				}
			});
		}
	}
	
	private void onKeyLongPress(final int keyCode){
		if(mCallback!=null){
			final Activity activity = (Activity)mCallback;
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(mCallback!=null && isTopActivity(activity)){
						mCallback.onZKeyLongPress(keyCode);
					}
				}
			});
		}
	}
	
	// 判断activity是否在最前面
	private boolean isTopActivity(Activity activity){
		// Takes the top activity of the most recent task and compares class names by substring.
		ActivityManager am = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		return cn.getClassName().contains(activity.getClass().getName());// 包含
	}
	
	/**
	 * Clearing the callback first means the disconnect events that follow notify nobody. With
	 * mInstance set to null, any running poller cancels itself on its next tick.
	 */
	public static void disconnect(){
		if(mInstance!=null && mInstance.mController!=null){
			mCallback = null;
			try {
				mInstance.mController.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mInstance.mController = null;
			mInstance = null;
		}
	}
	
	/**
	 * Reflects the last status event received and is false before any event arrives.
	 */
	public static boolean isDeviceConn(){
		return isDeviceConn;
	}
}

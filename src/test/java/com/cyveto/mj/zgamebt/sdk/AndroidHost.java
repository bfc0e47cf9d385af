package com.cyveto.mj.zgamebt.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Does the Android host's part for GameActivty under Robolectric, and no more. */
class AndroidHost {
	static final String ADDRESS = "00:11:22:AA:BB:CC";

	/** Makes the devices, each a name and an address, the ones paired in Android's Bluetooth adapter. */
	static void pair(String... namesAndAddresses) {
		Set<BluetoothDevice> paired = new HashSet<>();
		for (int i = 0; i < namesAndAddresses.length; i += 2) {
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(namesAndAddresses[i + 1]);
			shadowOf(device).setName(namesAndAddresses[i]);
			paired.add(device);
		}
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
	}

	/** Launches GameActivty as Android does (create, start, resume), on top of the foreground task. */
	static ActivityController<GameActivty> start() {
		onTop(GameActivty.class);
		return Robolectric.buildActivity(GameActivty.class).create().start().resume();
	}

	/** Reports the activity as the top of the foreground task, which ActivityManager.getRunningTasks tells. */
	static void onTop(Class<?> activity) {
		Context context = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(context, activity);
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper in short steps until the condition holds or the time is over. */
	static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean() || System.currentTimeMillis() > end) {
				return condition.getAsBoolean();
			}
			Thread.sleep(20);
		}
	}
}

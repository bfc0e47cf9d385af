/* Part of the stand-in for the Zeemote controller library: the choice of a paired device. */
package com.zeemote.zc.ui;

import android.bluetooth.BluetoothDevice;

import java.util.Locale;
import java.util.Set;

public class UserChoiceState extends State {
	private final BluetoothDevice[] devices;

	UserChoiceState(StateManager manager, Set<BluetoothDevice> paired) {
		super(manager, 1);
		devices = paired.toArray(new BluetoothDevice[0]);
	}

	public String[] getChoiceList() {
		String[] names = new String[devices.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = devices[i].getName();
		}
		return names;
	}

	public void select(int index) {
		final String uri = "btspp://" + devices[index].getAddress().replace(":", "").toLowerCase(Locale.US) + ":1";
		manager.current = new ProcessingDialogState(manager, () -> uri);
	}
}

/* Part of the stand-in for the Zeemote controller library: no connection UI shown. */
package com.zeemote.zc.ui;

import android.bluetooth.BluetoothAdapter;

import com.zeemote.zc.IStreamConnector;

public class HiddenState extends State {
	HiddenState(StateManager manager) {
		super(manager, 0);
	}

	/** Connects to the stored connection, if the controller has one, else offers the paired devices. */
	public void startConnectionProcess() {
		IStreamConnector stored = manager.storage.getLastStreamConnector(manager.controller.getId());
		manager.current = stored != null ? new ProcessingDialogState(manager, stored)
				: new UserChoiceState(manager, BluetoothAdapter.getDefaultAdapter().getBondedDevices());
	}
}

/*
 * Stand-in for the Zeemote controller library (com.zeemote.zc, .event, .ui), which no registry
 * serves: a controller that connects to a paired device and tells its listeners what the device does.
 */
package com.zeemote.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zeemote.zc.event.ButtonEvent;
import com.zeemote.zc.event.ControllerEvent;
import com.zeemote.zc.event.DisconnectEvent;
import com.zeemote.zc.event.IButtonListener;
import com.zeemote.zc.event.IJoystickListener;
import com.zeemote.zc.event.IStatusListener;
import com.zeemote.zc.event.JoystickEvent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Controller {
	private final int id;
	private final List<IButtonListener> buttonListeners = new CopyOnWriteArrayList<>();
	private final List<IJoystickListener> joystickListeners = new CopyOnWriteArrayList<>();
	private final List<IStatusListener> statusListeners = new CopyOnWriteArrayList<>();

	public Controller(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void addButtonListener(IButtonListener listener) {
		buttonListeners.add(listener);
	}

	public void addJoystickListener(IJoystickListener listener) {
		joystickListeners.add(listener);
	}

	public void addStatusListener(IStatusListener listener) {
		statusListeners.add(listener);
	}

	/**
	 * Connects to the paired device whose address the connector's "btspp://" URI holds in
	 * characters 8 to 19; a device that is not paired does not answer, and false is returned.
	 */
	public boolean connect(IStreamConnector connector) throws IOException {
		String address = connector.getUri().substring(8, 20);
		for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (device.getAddress().replace(":", "").equalsIgnoreCase(address)) {
				ControllerDevice.links.put(device.getAddress(), this);
				for (IStatusListener listener : statusListeners) {
					listener.connected(new ControllerEvent());
				}
				return true;
			}
		}
		return false;
	}

	public void disconnect() throws IOException {
		if (ControllerDevice.links.values().remove(this)) {
			disconnected();
		}
	}

	void disconnected() {
		for (IStatusListener listener : statusListeners) {
			listener.disconnected(new DisconnectEvent());
		}
	}

	void button(int gameAction, boolean pressed) {
		ButtonEvent event = new ButtonEvent(gameAction);
		for (IButtonListener listener : buttonListeners) {
			if (pressed) {
				listener.buttonPressed(event);
			} else {
				listener.buttonReleased(event);
			}
		}
	}

	void joystick(int x, int y) {
		JoystickEvent event = new JoystickEvent(x, y);
		for (IJoystickListener listener : joystickListeners) {
			listener.joystickMoved(event);
		}
	}
}

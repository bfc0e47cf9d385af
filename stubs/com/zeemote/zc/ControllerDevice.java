/*
 * Stand-in for the Zeemote JS controller itself, a Bluetooth device: through it a run presses and
 * releases buttons, moves the joystick and drops the link on the Controller connected to it.
 */
package com.zeemote.zc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerDevice {
	/** The connected controllers, by the Bluetooth address of their device. */
	static final Map<String, Controller> links = new ConcurrentHashMap<>();
	private final String address;

	public ControllerDevice(String address) {
		this.address = address;
	}

	public void press(int gameAction) {
		Controller controller = links.get(address);
		if (controller != null) {
			controller.button(gameAction, true);
		}
	}

	public void release(int gameAction) {
		Controller controller = links.get(address);
		if (controller != null) {
			controller.button(gameAction, false);
		}
	}

	public void moveJoystick(int x, int y) {
		Controller controller = links.get(address);
		if (controller != null) {
			controller.joystick(x, y);
		}
	}

	public void dropLink() {
		Controller controller = links.remove(address);
		if (controller != null) {
			controller.disconnected();
		}
	}
}

/* Part of the stand-in for the Zeemote controller library: the joystick's position, -128 to 127 on each axis. */
package com.zeemote.zc.event;

public class JoystickEvent {
	private final int x;
	private final int y;

	public JoystickEvent(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}

/* Part of the stand-in for the Zeemote controller library. */
package com.zeemote.zc.event;

public interface IJoystickListener {
	void joystickMoved(JoystickEvent event);
}

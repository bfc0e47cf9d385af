/* Part of the stand-in for the Zeemote controller library. */
package com.zeemote.zc.event;

public interface IButtonListener {
	void buttonPressed(ButtonEvent event);

	void buttonReleased(ButtonEvent event);
}

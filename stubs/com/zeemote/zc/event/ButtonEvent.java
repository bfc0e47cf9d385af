/* Part of the stand-in for the Zeemote controller library: a button pressed or released. */
package com.zeemote.zc.event;

public class ButtonEvent {
	private final int gameAction;

	public ButtonEvent(int gameAction) {
		this.gameAction = gameAction;
	}

	public int getButtonGameAction() {
		return gameAction;
	}
}

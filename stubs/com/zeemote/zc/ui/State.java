/* Part of the stand-in for the Zeemote controller library: a state of the connection UI, 0 hidden, 1 user choice, 2 processing. */
package com.zeemote.zc.ui;

public class State {
	final StateManager manager;
	private final int type;

	State(StateManager manager, int type) {
		this.manager = manager;
		this.type = type;
	}

	public int getStateType() {
		return type;
	}
}

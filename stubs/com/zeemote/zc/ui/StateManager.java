/* Part of the stand-in for the Zeemote controller library: the connection UI of one controller, a hidden state to start with. */
package com.zeemote.zc.ui;

import com.zeemote.zc.Controller;
import com.zeemote.zc.IStorage;

public class StateManager {
	final Controller controller;
	final IStorage storage;
	volatile State current;

	private StateManager(Controller controller, IStorage storage) {
		this.controller = controller;
		this.storage = storage;
		current = new HiddenState(this);
	}

	public static StateManager getStateManager(Controller controller, IStorage storage) {
		return new StateManager(controller, storage);
	}

	public State getCurrentState() {
		return current;
	}
}

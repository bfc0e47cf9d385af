/* Part of the stand-in for the Zeemote controller library: the dialog shown while connecting. */
package com.zeemote.zc.ui;

import com.zeemote.zc.IStreamConnector;

import java.io.IOException;

public class ProcessingDialogState extends State {
	private final IStreamConnector connector;

	ProcessingDialogState(StateManager manager, IStreamConnector connector) {
		super(manager, 2);
		this.connector = connector;
	}

	/**
	 * The dialog works once it is shown with a listener: it connects to the connector's device,
	 * stores the connection when it holds, and tells the listener it is done.
	 */
	public void setProcessingDialogStateListener(IProcessingDialogStateListener listener) {
		try {
			if (manager.controller.connect(connector)) {
				manager.storage.setLastStreamConnector(manager.controller.getId(), connector);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		listener.processingDone(this);
	}

	/** Goes back to the hidden state, connected or not. */
	public void next() {
		manager.current = new HiddenState(manager);
	}
}

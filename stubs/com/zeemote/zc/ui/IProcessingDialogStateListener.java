/* Part of the stand-in for the Zeemote controller library. */
package com.zeemote.zc.ui;

public interface IProcessingDialogStateListener {
	void messageUpdated(ProcessingDialogState state, String message);

	void processingDone(ProcessingDialogState state);
}

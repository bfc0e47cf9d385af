/* Part of the stand-in for the Zeemote controller library: the last connection of each controller. */
package com.zeemote.zc;

public interface IStorage {
	IStreamConnector getLastStreamConnector(int controllerId);

	void setLastStreamConnector(int controllerId, IStreamConnector connector);
}

/* Part of the stand-in for the Zeemote controller library. */
package com.zeemote.zc.event;

public interface IStatusListener {
	void connected(ControllerEvent event);

	void disconnected(DisconnectEvent event);

	void batteryUpdate(BatteryEvent event);
}

/* Part of the stand-in for the Zeemote controller library: a battery report, which the stand-in device never sends. */
package com.zeemote.zc.event;

public class BatteryEvent {
}

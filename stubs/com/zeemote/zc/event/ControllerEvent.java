/* Part of the stand-in for the Zeemote controller library: a controller has connected. */
package com.zeemote.zc.event;

public class ControllerEvent {
}

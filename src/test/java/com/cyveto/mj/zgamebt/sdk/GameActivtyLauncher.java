package com.cyveto.mj.zgamebt.sdk;

import com.google.vrtoolkit.cardboard.plugins.unity.ZKeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts GameActivty under Robolectric with a Zeemote JS paired, until the controller attaches or
 * 20 s are over, then finishes it. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivtyLauncher {
	@Test
	public void start() throws InterruptedException {
		AndroidHost.pair("Zeemote JS1", AndroidHost.ADDRESS);
		ActivityController<GameActivty> game = AndroidHost.start();
		AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 20000);
		game.get().finish();
	}
}

/*
 * Each test pairs devices in Android's Bluetooth adapter through AndroidHost, starts GameActivty,
 * drives the connected controller through ControllerDevice, and then checks the lines that
 * UnityPlayer.UnitySendMessage printed, which are captured by pointing System.out at a buffer
 * before each test. ZKeyEvent keeps its enable flag and key down delay in static state. finishGame
 * therefore restores both, or one test's settings would carry into the next.
 */
package com.cyveto.mj.zgamebt.sdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.vrtoolkit.cardboard.plugins.unity.ZKeyEvent;
import com.zeemote.zc.ControllerDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs of GameActivty, read where Unity and the user see them: the lines printed by the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GameActivtyTest {
	/**
	 * A paired address that never matches the controller device at ADDRESS.
	 */
	private static final String OTHER_ADDRESS = "00:11:22:33:44:55";
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream console = System.out;
	/**
	 * Its calls reach a Controller only while a link exists for ADDRESS, so presses made after a
	 * disconnect are silently lost.
	 */
	private final ControllerDevice device = new ControllerDevice(AndroidHost.ADDRESS);
	private ActivityController<GameActivty> game;

	@Before
	public void capturePrinted() {
		// Autoflush makes each println land in the buffer at once, before unity() reads it.
		System.setOut(new PrintStream(printed, true, UTF_8));
	}

	@After
	public void finishGame() {
		// Null when a test failed before starting the activity.
		if (game != null) {
			game.get().finish();
		}
		ZKeyEvent.setEnable(true);
		ZKeyEvent.setKeyDownDelay(500);
		System.setOut(console);
	}

	/** The messages Unity's CyveToZeemoteManager got, each its method and its text. */
	private List<String> unity() {
		List<String> messages = new ArrayList<>();
		for (String line : printed.toString(UTF_8).split("\n")) {
			// The printed line is the object, method and message joined by spaces. Cutting the
			// 21-character prefix and trimming turns "CyveToZeemoteManager Game2_DeviceAttach "
			// into "Game2_DeviceAttach".
			if (line.startsWith("CyveToZeemoteManager ")) {
				messages.add(line.substring(21).trim());
			}
		}
		return messages;
	}

	private int count(String message) {
		return (int) unity().stream().filter(message::equals).count();
	}

	private void startConnected() throws InterruptedException {
		AndroidHost.pair("Zeemote JS1", AndroidHost.ADDRESS);
		game = AndroidHost.start();
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 10000));
	}

	@Test
	public void startConnectsOnlyAPairedZeemoteJs() throws InterruptedException {
		AndroidHost.pair("Phone", OTHER_ADDRESS);
		game = AndroidHost.start();
		// Only a non-Zeemote device is paired, so no connection is expected within 3.5 s.
		assertFalse(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 3500));
		// The upper-case name is still expected to connect, so the name is matched without case.
		AndroidHost.pair("Phone", OTHER_ADDRESS, "ZEEMOTE JS1", AndroidHost.ADDRESS);
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 10000));
		assertEquals(Arrays.asList("Game2_DeviceAttach"), unity());
		assertTrue(printed.toString(UTF_8).contains("========:遥控器已连接"));
	}

	@Test
	public void laterStartConnectsTheStoredControllerUnlessItsAddressIsStale() throws InterruptedException {
		startConnected();
		game.get().finish();
		// Expected to reconnect through the URI stored by the first connection.
		game = AndroidHost.start();
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 4500));
		game.get().finish();
		// Renames the device at ADDRESS; the stored URI matches by address, so connecting still
		// works.
		AndroidHost.pair("Gamepad", AndroidHost.ADDRESS);
		game = AndroidHost.start();
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 4500));
		game.get().finish();
		// ADDRESS is no longer paired, so the stored URI fails and the paired Zeemote JS2 is
		// expected to be found instead.
		AndroidHost.pair("Zeemote JS2", OTHER_ADDRESS);
		game = AndroidHost.start();
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 10000));
	}

	@Test
	public void buttonsReachUnityWithTheirLabels() throws InterruptedException {
		startConnected();
		// Game actions 8, 7 and 5 are expected to be labelled A, B and X; action 1 has no label
		// and prints null.
		for (int gameAction : new int[] {8, 7, 5, 1}) {
			device.press(gameAction);
			device.release(gameAction);
		}
		assertEquals(Arrays.asList("Game2_DeviceAttach", "Game2_onZKeyDown 按下A", "Game2_onZKeyUp 抬起A",
				"Game2_onZKeyDown 按下B", "Game2_onZKeyUp 抬起B", "Game2_onZKeyDown 按下X", "Game2_onZKeyUp 抬起X",
				"Game2_onZKeyDown 按下null", "Game2_onZKeyUp 抬起null"), unity());
	}

	@Test
	public void joystickPressesAtFullDeflectionAndReleasesInside100() throws InterruptedException {
		startConnected();
		// A delay this long keeps key repeat from firing. In the moves, (127,127) and (0,-128)
		// press, (126,-127), (101,0) and (0,-100) change nothing, and (99,0) and (0,-99) release.
		ZKeyEvent.setKeyDownDelay(60000);
		device.moveJoystick(126, -127);
		device.moveJoystick(127, 127);
		device.moveJoystick(101, 0);
		device.moveJoystick(99, 0);
		device.moveJoystick(0, -128);
		device.moveJoystick(0, -100);
		device.moveJoystick(0, -99);
		assertEquals(Arrays.asList("Game2_DeviceAttach", "Game2_onZKeyDown 按下null", "Game2_onZKeyUp 抬起null",
				"Game2_onZKeyDown 按下null", "Game2_onZKeyUp 抬起null"), unity());
	}

	@Test
	public void heldJoystickRepeatsWithOneLongPressAtTheThirdRepeat() throws InterruptedException {
		startConnected();
		// A delay of zero starts repeating at once.
		ZKeyEvent.setKeyDownDelay(0);
		device.moveJoystick(-128, 0);
		assertTrue(AndroidHost.runUntil(() -> count("Game2_onZKeyDown 按下null") > 20, 5000));
		device.moveJoystick(0, 0);
		// A zero-length run idles the main looper once, flushing posted events.
		AndroidHost.runUntil(() -> false, 0);
		List<String> sent = unity();
		// Index 0 is the attach, 1 the first down, and 2 to 4 the three repeats, so the long press
		// is expected at 5.
		assertEquals(5, sent.indexOf("Game2_onZKeyLongPress 长按null"));
		assertEquals(1, count("Game2_onZKeyLongPress 长按null"));
		AndroidHost.runUntil(() -> false, 200);
		// Nothing arrives in 200 ms, which shows that releasing the joystick stopped the repeat.
		assertEquals(sent, unity());
	}

	@Test
	public void droppedLinkStopsRepeatDetachesAndReconnects() throws InterruptedException {
		startConnected();
		ZKeyEvent.setKeyDownDelay(1);
		device.moveJoystick(127, 0);
		// The link drops while the joystick is held and repeating.
		device.dropLink();
		assertFalse(ZKeyEvent.isDeviceConn());
		AndroidHost.runUntil(() -> false, 0);
		List<String> sent = unity();
		assertTrue(sent.contains("Game2_DeviceDetatch"));
		assertTrue(printed.toString(UTF_8).contains("========:遥控器未连接"));
		AndroidHost.runUntil(() -> false, 200);
		assertEquals(sent, unity());
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 12000));
		// Reconnect polling is expected to attach the same device a second time.
		assertEquals(2, count("Game2_DeviceAttach"));
	}

	@Test
	public void eventsReachOnlyTheResumedTopActivityUntilFinish() throws InterruptedException {
		startConnected();
		game.pause();
		// Not delivered while the activity is paused.
		device.press(8);
		game.resume();
		device.press(7);
		AndroidHost.onTop(Activity.class);
		// Not delivered while another activity tops the task.
		device.press(5);
		AndroidHost.onTop(GameActivty.class);
		game.get().finish();
		assertFalse(ZKeyEvent.isDeviceConn());
		// Lost, since finishing disconnected the controller.
		device.press(8);
		AndroidHost.runUntil(() -> false, 0);
		assertEquals(Arrays.asList("Game2_DeviceAttach", "Game2_onZKeyDown 按下B"), unity());
	}

	@Test
	public void disabledBridgeDisconnectsUntilEnabled() throws InterruptedException {
		startConnected();
		ZKeyEvent.setEnable(false);
		assertFalse(ZKeyEvent.isDeviceConn());
		game.pause().resume();
		// While disabled, getInstance is expected to return null.
		assertNull(ZKeyEvent.getInstance(game.get()));
		ZKeyEvent.setEnable(true);
		game.pause().resume();
		assertTrue(AndroidHost.runUntil(ZKeyEvent::isDeviceConn, 4500));
	}
}

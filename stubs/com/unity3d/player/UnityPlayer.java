/*
 * Stand-in for the Unity engine's UnityPlayer (Unity is not rebuilt here): UnitySendMessage prints
 * the game object, the method and the message on one line, so a run shows what Unity receives.
 */
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		System.out.println(gameObject + " " + methodName + " " + message);
	}
}

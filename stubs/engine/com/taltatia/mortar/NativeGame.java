/*
 * Robolectric swaps each annotated static method of the named app classes for a body that passes a
 * readable call string to Called, which prints it and appends it to a synchronized list tests can
 * inspect.
 */
package com.taltatia.mortar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native game (the C++ library loaded by JNI): Robolectric shadows of the private
 * native methods through which the Java side reports to it. Each call is printed and kept, in
 * order, in CALLS.
 */
public class NativeGame
{
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	static void Called(String call)
	{
		System.out.println("native game <- " + call);
		CALLS.add(call);
	}

	@Implements(className = "com.taltatia.bricknet.GoogleAndroidDelegate")
	public static class Google
	{
		@Implementation
		protected static void LoginFinishedNative(String error)
		{
			Called("LoginFinished(" + error + ")");
		}

		@Implementation
		protected static void GotUserDetailsNative(String userName, String playerId)
		{
			Called("GotUserDetails(" + userName + ", " + playerId + ")");
		}
	}

	@Implements(className = "com.taltatia.bricknet.GooglePlayGamesManager")
	public static class PlayGames
	{
		@Implementation
		protected static void PlayerSignedInNative()
		{
			Called("PlayerSignedIn()");
		}

		@Implementation
		protected static void PlayerSignedOutNative()
		{
			Called("PlayerSignedOut()");
		}
	}

	@Implements(className = "com.taltatia.mortar.Provider_ChartboostBackend")
	public static class Chartboost
	{
		@Implementation
		protected static void RewardedAdResult(String adSpace, boolean completed)
		{
			Called("RewardedAdResult(" + adSpace + ", " + completed + ")");
		}

		@Implementation
		protected static void AdShown(String adSpace)
		{
			Called("AdShown(" + adSpace + ")");
		}

		@Implementation
		protected static void AdDismissed(String adSpace)
		{
			Called("AdDismissed(" + adSpace + ")");
		}

		@Implementation
		protected static void AdLoadResult(String adSpace, boolean loaded)
		{
			Called("AdLoadResult(" + adSpace + ", " + loaded + ")");
		}
	}
}

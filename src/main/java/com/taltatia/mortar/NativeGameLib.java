/*
 * Owns the single monitor that Java code locks before it calls into the native game.
 */
package com.taltatia.mortar;

/**
 * The Java side of the native game library.
 */
public class NativeGameLib
{
	private static final Object s_syncObj = new Object();

	/**
	 * The one object that every call into the native game synchronizes on, so that the calls are
	 * serialized with the game thread.
	 */
	public static Object GetSyncObj()
	{
		return s_syncObj;
	}
}

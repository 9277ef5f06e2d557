/*
 * Tells the native game when a Google Play Games player signs in or out, and holds NativeGameLib's
 * shared lock for the whole time each report is inside native code.
 */
package com.taltatia.bricknet;

import com.taltatia.mortar.NativeGameLib;

/**
 * Reports the Google Play Games sign-in state to the native game.
 */
public class GooglePlayGamesManager
{
    public static void PlayerSignedIn()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            PlayerSignedInNative();
        }
    }

    public static void PlayerSignedOut()
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            PlayerSignedOutNative();
        }
    }

    private native static void PlayerSignedInNative();

    private native static void PlayerSignedOutNative();
}

package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' GooglePlayServicesUtil (a sign-in service, not rebuilt here).
 */
public final class GooglePlayServicesUtil
{
    /** The device's Play services status. A test sets it to play a device without them. */
    public static int s_deviceStatus = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context)
    {
        return s_deviceStatus;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
    {
        // Only what the user can resolve has a dialog: Play services missing (1), out of date (2),
        // disabled (3) or invalid (9).
        if (errorCode != 1 && errorCode != 2 && errorCode != 3 && errorCode != 9)
        {
            return null;
        }
        // The real dialog offers a button to fix the error. This one shows only the code.
        return new AlertDialog.Builder(activity).setTitle("Google Play services")
                .setMessage("Google Play services error " + errorCode).create();
    }
}

package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google Play services' ConnectionResult (a sign-in service, not rebuilt here): an
 * error code and, where the user can fix it, the screen to start for that.
 */
public class ConnectionResult
{
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SIGN_IN_REQUIRED = 4;
    public static final int SERVICE_MISSING_PERMISSION = 19;

    private final int m_errorCode;
    private final Intent m_resolution;

    public ConnectionResult(int errorCode, Intent resolution)
    {
        m_errorCode = errorCode;
        m_resolution = resolution;
    }

    public int getErrorCode()
    {
        return m_errorCode;
    }

    public boolean hasResolution()
    {
        return m_resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode)
    {
        // The real method fires a PendingIntent, and only when there is a resolution. This one
        // starts the intent directly.
        activity.startActivityForResult(m_resolution, requestCode);
    }
}

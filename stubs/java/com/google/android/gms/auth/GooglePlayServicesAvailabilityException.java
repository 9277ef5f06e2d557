package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' GooglePlayServicesAvailabilityException (a sign-in service,
 * not rebuilt here).
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException
{
    private final int m_connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent)
    {
        super(message, intent);
        m_connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode()
    {
        return m_connectionStatusCode;
    }
}

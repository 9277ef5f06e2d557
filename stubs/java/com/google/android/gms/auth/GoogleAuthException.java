package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException (a sign-in service, not rebuilt here).
 */
public class GoogleAuthException extends Exception
{
    /**
     * The SDK's exception also has other constructors.
     */
    public GoogleAuthException(String message)
    {
        super(message);
    }
}

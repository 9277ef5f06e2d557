package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for Google Play services' UserRecoverableAuthException (a sign-in service, not rebuilt
 * here): the intent is the screen on which the user can recover.
 */
public class UserRecoverableAuthException extends GoogleAuthException
{
    private final Intent m_intent;

    public UserRecoverableAuthException(String message, Intent intent)
    {
        super(message);
        m_intent = intent;
    }

    public Intent getIntent()
    {
        return m_intent;
    }
}

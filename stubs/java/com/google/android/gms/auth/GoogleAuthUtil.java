package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Google Play services' GoogleAuthUtil (a sign-in service, not rebuilt here). It gives
 * a one-time code computed from a Google account of the device and the scope.
 */
public final class GoogleAuthUtil
{
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException
    {
        // The extras are ignored and there is no thread check. The real getToken throws
        // IllegalStateException on the main thread and fetches its token from Google's servers.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS)
        {
            throw new GooglePlayServicesAvailabilityException(status, "Google Play services is not available: " + status, null);
        }
        for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE))
        {
            if (account.name.equals(accountName))
            {
                try
                {
                    byte[] digest = MessageDigest.getInstance("SHA-256")
                            .digest((accountName + "\n" + scope).getBytes(StandardCharsets.UTF_8));
                    return "4/" + new BigInteger(1, digest).toString(36);
                }
                catch (NoSuchAlgorithmException ex)
                {
                    throw new GoogleAuthException(ex.toString());
                }
            }
        }
        throw new GoogleAuthException("BadUsername: " + accountName + " is not on this device");
    }
}

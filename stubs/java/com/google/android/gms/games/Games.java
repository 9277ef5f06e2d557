package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' Games API (a sign-in service, not rebuilt here).
 */
public final class Games
{
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static String getCurrentAccountName(GoogleApiClient client)
    {
        if (!client.isConnected())
        {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return client.getConnectedAccountName();
    }

    public static void signOut(GoogleApiClient client)
    {
        // Disconnects at once. The real signOut is asynchronous and returns a PendingResult.
        client.disconnect();
    }
}

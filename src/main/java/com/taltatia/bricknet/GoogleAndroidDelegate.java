/*
 * Connects a native game library to Google Play Games sign-in on Android, with all state kept in
 * static fields shared by the activity lifecycle hooks, the GoogleApiClient callbacks and a
 * background token request. Login checks Play services on the UI thread and connects the client,
 * building it if needed; once connected, it reads the account name and asks GoogleAuthUtil for a
 * server auth code on a background thread. Each outcome that ends a login goes through
 * LoginFinished, which clears the in-login flag and reports to native code while holding the
 * library's sync object. Recoverable errors leave through an activity for result and resume in
 * onActivityResult by request code. The activity, the callback instance and the web client id must
 * be set, through onCreate or setActivity and Initialise, before Login is called.
 */
package com.taltatia.bricknet;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.taltatia.mortar.NativeGameLib;

/**
 * Instances only receive the client's connection callbacks, and every field is static, so one
 * shared instance serves as the listener for whichever client BuildClient makes.
 */
public class GoogleAndroidDelegate implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    public GoogleAndroidDelegate()
    {
    }

    /**
     * Stores the web client id that goes into the token scope, and creates the listener only if
     * none exists, so a repeated call keeps the current instance.
     */
    public static void Initialise(String webLoginClientId)
    {
        GoogleAndroidDelegate.s_webLoginClientId = webLoginClientId;
        if (GoogleAndroidDelegate.s_instance == null) {
            GoogleAndroidDelegate.s_instance = new GoogleAndroidDelegate();
        }
    }

    public static GoogleApiClient GetClient()
    {
        return s_apiClient;
    }

    public static Activity GetActivity()
    {
        return s_activity;
    }

    /**
     * After this the client is gone, and the next RequestAuthenticationCode builds a fresh one.
     */
    public static void Destroy()
    {
        if (s_apiClient != null)
        {
            s_apiClient.disconnect();
            s_apiClient = null;
        }
    }

    public static String GetAuthenticationCode()
    {
        return s_code;
    }

    /**
     * Always answers through GotUserDetails on the UI thread, passing null for both values when
     * there is no client, when Play services is unavailable or when no current person is returned.
     */
    public static void GetAccountDetails()
    {
        s_activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (s_apiClient == null)
                    {
                        GotUserDetails(null, null);
                    }
                    else
                    {
                        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);

                        if (errorCode != ConnectionResult.SUCCESS)
                        {
                            Dialog alert = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                            if (alert != null)
                            {
                                alert.show();
                            }
                            GotUserDetails(null, null);
                        }
                        else
                        {
                            Person person = Plus.PeopleApi.getCurrentPerson(s_apiClient);
                            if (person == null)
                            {
                                GotUserDetails(null, null);
                            }
                            else
                            {
                                GotUserDetails(person.getDisplayName(), person.getId());
                            }
                        }
                    }
                }
            });
    }

    public static void setActivity(Activity activity)
    {
        s_activity = activity;
    }

    /**
     * A disconnected client is not signed out, but the cached account name and code are still
     * dropped, so the next BuildClient does not pin an account.
     */
    public static void ClearCache()
    {
        if (s_apiClient != null)
        {
            if (s_apiClient.isConnected())
            {
                // The flag is set before disconnecting so that a later onStart does not reconnect
                // on its own after the user has signed out.
                s_explicitSignOut = true;
                GooglePlayGamesManager.PlayerSignedOut();
				Games.signOut(s_apiClient);
                s_apiClient.disconnect();
            }
            s_accountName = null;
            s_code = null;
        }
    }

    /**
     * A second call made while a login is open is only logged and never gets its own
     * LoginFinishedNative callback.
     */
    public static void Login()
    {
        if (s_inLogin)
        {
            Log.e(TAG, "Google login called twice!");
        }
        else
        {
            // Set before the activity check because SetFailureState reaches LoginFinished, which
            // only reports while this flag is true.
            s_inLogin = true;
            if (s_activity == null)
            {
                SetFailureState("activity is null");
            }
            else
            {
                s_explicitSignOut = false;
                s_activity.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
                            if (errorCode != ConnectionResult.SUCCESS)
                            {
                                Dialog alert = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                                if (alert != null)
                                {
                                    alert.show();
                                }
                                SetFailureState("google error: " + errorCode);
                            }
                            else
                            {
                                // Clearing the code makes onConnected request a new one instead of
                                // finishing with a stale value, and resetting the counter allows
                                // one consent prompt for this login.
                                s_code = null;
                                s_secondTry = 0;
                                RequestAuthenticationCode();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Runs in stages that meet in onConnected: a missing client is built and connected, a
     * disconnected one is connected, and onConnected calls back here while the code is still null;
     * only a connected client goes on to the account name and the token request.
     */
    private static void RequestAuthenticationCode()
    {
        if (s_apiClient == null)
        {
            BuildClient();
            s_apiClient.connect();
        }
        else
        {
            if (!s_apiClient.isConnected())
            {
                s_apiClient.connect();
            }
            else
            {
                try
                {
                    // Saved so that a later BuildClient pins the client to the same account.
                    s_accountName = Games.getCurrentAccountName(s_apiClient);
                }
                catch (Exception ex)
                {
                    SetFailureState(ex.toString());
                    return;
                }

                // Generate a GoogleAuthUtils code.
                new AsyncTask<Void, Object, Object>()
                {
                    // getToken blocks on the network, so it runs on the AsyncTask's worker thread,
                    // and LoginFinished is reached from this thread as well.
                    protected Object doInBackground(Void... params)
                    {
                        Bundle appActivities = new Bundle();

                        // With a client id X the scope reads
                        // "oauth2:server:client_id:X:api_scope:" followed by the games scope URL,
                        // which asks for a server auth code for that web client.
                        String scope = "oauth2:server:client_id:" + s_webLoginClientId +
                                ":api_scope:https://www.googleapis.com/auth/games";

                        try
                        {
                            s_code = GoogleAuthUtil.getToken(s_activity, s_accountName, scope, appActivities);

                            // A null error marks success.
                            LoginFinished(null);
                        }
                        catch (final GooglePlayServicesAvailabilityException playEx)
                        {
                            // A dialog is made and shown only on the UI thread.
                            s_activity.runOnUiThread(new Runnable()
                                {
                                    public void run()
                                    {
                                        Dialog alert = GooglePlayServicesUtil.getErrorDialog(playEx.getConnectionStatusCode(),
                                                s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                                        if (alert != null)
                                            alert.show();
                                    }
                                });

                            // The login is reported failed right away while the dialog is still
                            // queued, so if the dialog's result later reconnects the client,
                            // onConnected sees no open login and takes the signed-in branch.
                            SetFailureState(playEx.toString());
                        }
                        catch (java.io.IOException transientEx)
                        {
                            // network or server error, the call is expected to succeed if you try again later.
                            // Don't attempt to call again immediately - the request is likely to
                            // fail, you'll hit quotas or back-off.
                            SetFailureState(transientEx.toString());
                        }
                        catch (UserRecoverableAuthException recoverable)
                        {
                            // Example: the first UserRecoverableAuthException sets the counter to
                            // 1 and starts the consent screen, and an OK result calls back here
                            // through REQUEST_AUTHORIZATION; if that retry throws again, the login
                            // fails instead of prompting a second time.
                            if(s_secondTry == 1)
                            {
                                SetFailureState(recoverable.toString());
                            } else
                            {
                                s_secondTry = 1;
                                // Recover (with e.getIntent())
                                Intent recover = recoverable.getIntent();
                                // The login stays open, with s_inLogin still true, until
                                // onActivityResult handles REQUEST_AUTHORIZATION.
                                s_activity.startActivityForResult(recover, REQUEST_AUTHORIZATION);
                            }
                        }
                        catch (GoogleAuthException authEx)
                        {
                            // Failure. The call is not expected to ever succeed so it should not be
                            // retried.
                            SetFailureState(authEx.toString());

                        }
                        catch (Exception ex)
                        {
                            // Failure & the cause is unknown.
                            SetFailureState(ex.toString());
                        }

                        // The task's result is unused, and every outcome is reported through
                        // LoginFinished.
                        return null;

                    }
                }.execute((Void) null);

            }
        }
    }

    /**
     * Replaces the listener unconditionally and builds a client without connecting it, leaving the
     * first connect to onStart or Login.
     */
    public static void onCreate(Bundle savedInstanceState, final Activity activity)
    {
        s_activity = activity;
        s_instance = new GoogleAndroidDelegate();
        BuildClient();
    }

    /**
     * Leaves s_apiClient null when Play services is unavailable, and both callbacks go to
     * s_instance, so the instance must exist before this runs.
     */
    private static void BuildClient()
    {
        // The old client is disconnected first, so that a replaced client is not left connected.
        if (s_apiClient != null)
        {
            s_apiClient.disconnect();
            s_apiClient = null;
        }

        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(s_activity);
        if (errorCode == ConnectionResult.SUCCESS)
        {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(s_activity,
                    s_instance, s_instance);

            builder.addApi(Games.API);
            builder.addScope(Games.SCOPE_GAMES);
            // GetAccountDetails reads the current person through the Plus API.
            builder.addApi(Plus.API);
            if(s_accountName != null && !s_accountName.isEmpty())
            {
                builder.setAccountName(s_accountName);
            }

            s_apiClient = builder.build();
        }
    }

    /**
     * While a login is open, that login drives its own connects, and after an explicit sign-out
     * the client stays disconnected until the next Login.
     */
    public static void onStart()
    {
        if (!s_inLogin)
        {
            // No client is built while Play services is unavailable.
            if (!s_explicitSignOut && s_apiClient != null)
            {
                s_apiClient.connect();
            }
        }
    }

    /**
     * Keeps the client object so that onStart can reconnect it.
     */
    public static void onStop()
    {
        if (s_apiClient != null)
        {
            s_apiClient.disconnect();
        }
    }

    /**
     * The hosting activity must forward its results here, and each case matches a request code
     * passed to getErrorDialog, startResolutionForResult or startActivityForResult in this class.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case REQUEST_CODE_RESOLVE_ERROR:
                if (resultCode == Activity.RESULT_OK)
                {
                    s_connectionResult = null;
                    s_apiClient.connect();
                }
                else
                {
                    // When no failure result was stored, the code shown is -1.
                    String error = "unable to recover from a connection failure (error code = " + ((s_connectionResult != null) ? s_connectionResult.getErrorCode() : -1) + ")";
                    Log.e(TAG, error);

                    SetFailureState(error);
                }
                break;
            // BuildClient can still leave the client null if Play services remains unavailable, so
            // it is null-checked again before connecting.
            case REQUEST_CODE_RESOLVE_MISSING_GP:
                if (resultCode == Activity.RESULT_OK)
                {
                    // No client was built while Play services was missing.
                    if (s_apiClient == null)
                    {
                        BuildClient();
                    }
                    if (s_apiClient != null)
                    {
                        s_apiClient.connect();
                    }
                }
                else
                {
                    Log.e(TAG, "Unable to install Google Play services.");
                    SetFailureState("unable to install google play services");
                }
                break;
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK)
                {
                    RequestAuthenticationCode();
                }
                else
                {
                    Log.e(TAG, "User didn't allow permissions.");
                    SetFailureState("user cancelled");
                }
                break;
            // The chosen account name only takes effect when a client is next built, because
            // RequestAuthenticationCode reuses an existing client as it is.
            case CHOOSE_ACCOUNT:
                if (resultCode == Activity.RESULT_OK)
                {
                    if (data == null)
                    {
                        SetFailureState("intent data is null");
                        break;
                    }

                    // Results arrived from the last step.  See if we got the user's choice.
                    s_accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    RequestAuthenticationCode();
                }
                else
                {
                    SetFailureState("user cancelled");
                }
                break;
        }
    }

    /**
     * During a login, a null code means this connect came from RequestAuthenticationCode, so the
     * flow continues to the token; otherwise the code is already present and the login is
     * finished. Outside a login, an automatic reconnect is reported as signed in.
     */
    public void onConnected(Bundle connectionHint)
    {
        if (s_inLogin)
        {
            if (s_code == null)
            {
                RequestAuthenticationCode();
            }
            else
            {
                LoginFinished(null);
            }
        }
        else
        {
            GooglePlayGamesManager.PlayerSignedIn();
        }
    }

    /**
     * Reconnects at once, whatever the cause.
     */
    public void onConnectionSuspended(int cause)
    {
        if (s_apiClient != null)
        {
            s_apiClient.connect();
        }
    }

    /**
     * The result is kept for the error message in onActivityResult, and outside a login a failure
     * is only recorded.
     */
    public void onConnectionFailed(ConnectionResult result)
    {
        int errorCode = result.getErrorCode();

        s_connectionResult = result;

        if (s_inLogin)
        {
            if (result.hasResolution())
            {
                try
                {
                    // Try to resolve the connection failure by using the provided intent.
                    result.startResolutionForResult(s_activity, REQUEST_CODE_RESOLVE_ERROR);
                }
                catch (Exception ex)
                {
                    // If the resolution cannot be launched, the stored result is cleared and the
                    // connection is simply retried.
                    s_connectionResult = null;
                    s_apiClient.connect();
                }
            }
            else
            {
                Dialog alert = GooglePlayServicesUtil.getErrorDialog(errorCode, s_activity, REQUEST_CODE_RESOLVE_MISSING_GP);
                if (alert != null)
                {
                    alert.show();
                }

                SetFailureState("google error: " + errorCode);
            }
        }
    }

    /**
     * Clearing the code before reporting keeps a failed login from leaving a usable code behind.
     */
    private static void SetFailureState(String error) {
        s_code = null;

        LoginFinished(error);
    }

    /**
     * Reports once per login: later calls find s_inLogin false and are logged with a stack trace,
     * then dropped. PlayerSignedIn is raised only on success, and the native call holds
     * NativeGameLib's sync object so that it runs one at a time with other code that locks it.
     */
    public static void LoginFinished(String error)
    {
        if (s_inLogin == false)
        {
            Log.e(TAG, "Google login callback called twice!");
            Log.e(TAG, Log.getStackTraceString(new Exception()));
        }
        else
        {
            s_inLogin = false;

            if (error == null)
            {
                GooglePlayGamesManager.PlayerSignedIn();
            }
            synchronized (NativeGameLib.GetSyncObj())
            {
                LoginFinishedNative(error);
            }
        }
    }

    /**
     * Takes the same lock as LoginFinished before calling into native code.
     */
    public static void GotUserDetails(String userName, String playerId)
    {
        synchronized (NativeGameLib.GetSyncObj())
        {
            GotUserDetailsNative(userName, playerId);
        }
    }

    /**
     * Both natives are implemented in the native game library, which must be loaded before any
     * login or details callback fires.
     */
    private native static void LoginFinishedNative(String error);

    private native static void GotUserDetailsNative(String userName, String playerId);

    /**
     * Target of both client callbacks, which BuildClient registers.
     */
    private static GoogleAndroidDelegate s_instance = null;
    private static GoogleApiClient s_apiClient = null;
    private static Activity s_activity = null;
    /**
     * Last failed connection result, read only to build the error text in onActivityResult.
     */
    private static ConnectionResult s_connectionResult = null;
    private static String s_webLoginClientId = null;
    private static String s_accountName = null;

    /**
     * True from Login until LoginFinished, and it decides whether connects and failures belong to
     * a login.
     */
    private static boolean s_inLogin = false;
    /**
     * 0 or 1, counting consent prompts shown during the current login.
     */
    private static int s_secondTry = 0;
    /**
     * Server auth code from the last successful token request, or null.
     */
    private static String s_code = null;
    /**
     * Set by ClearCache and cleared by Login, and it blocks onStart's automatic connect.
     */
    private static boolean s_explicitSignOut = false;

    /**
     * Request codes for resolving connection failures and for the Play services error dialogs.
     */
    private final static int REQUEST_CODE_RESOLVE_ERROR = 9000;
    private final static int REQUEST_CODE_RESOLVE_MISSING_GP = 9001;
    private final static int REQUEST_AUTHORIZATION = 1000;
    private final static int CHOOSE_ACCOUNT = 1011;
    private static final String TAG = "com.taltatia.bricknet.GoogleAndroidDelegate";
}

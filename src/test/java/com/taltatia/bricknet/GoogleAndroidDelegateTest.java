/*
 * Tests GoogleAndroidDelegate by moving the game activity through Robolectric and reading the
 * order of reports in NativeGame.CALLS. Each test first sets the device state (accounts and
 * GooglePlayServicesUtil.s_deviceStatus), then calls the delegate the way the native game would.
 * Token work queued by Login runs only when RunWorker is called, so a report's position shows
 * which step produced it.
 */
package com.taltatia.bricknet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.taltatia.mortar.GameTest;
import com.taltatia.mortar.MortarGameActivity;
import com.taltatia.mortar.NativeGame;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class GoogleAndroidDelegateTest extends GameTest
{
    /**
     * Builds the code the delegate should hand back: a token for the account under an oauth2
     * server scope that contains the client id. The same pair always gives the same expected
     * value.
     */
    private static String CodeFor(String accountName, String clientId) throws Exception
    {
        return GoogleAuthUtil.getToken(RuntimeEnvironment.getApplication(), accountName,
                "oauth2:server:client_id:" + clientId + ":api_scope:https://www.googleapis.com/auth/games", new Bundle());
    }

    @Test
    public void StartSignsInQuietlyOnlyWithAnAccount()
    {
        ActivityController<MortarGameActivity> game = StartGame();
        Idle();
        // With no account on the device, starting neither reports to native code nor launches any
        // sign-in screen.
        assertEquals(0, NativeGame.CALLS.size());
        assertNull(shadowOf(game.get()).getNextStartedActivity());

        AddGoogleAccount("ann@example.com");
        // A stop and start is enough: onStart tries the quiet sign-in again, finds the account
        // this time, and reports once.
        game.pause().stop().start();
        Idle();
        assertEquals(List.of("PlayerSignedIn()"), NativeGame.CALLS);
    }

    @Test
    public void LoginGivesTheCodeForTheAccountAndClientUntilClearCache() throws Exception
    {
        AddGoogleAccount("ann@example.com");
        ActivityController<MortarGameActivity> game = StartGame();
        Idle();
        GoogleAndroidDelegate.Initialise("client-1");
        GoogleAndroidDelegate.Login();
        RunWorker();
        // There are two sign-in reports, one from onStart's connection and one from Login; the
        // worker then fetches the code, and LoginFinished(null) means no error.
        assertEquals(List.of("PlayerSignedIn()", "PlayerSignedIn()", "LoginFinished(null)"), NativeGame.CALLS);
        assertEquals(CodeFor("ann@example.com", "client-1"), GoogleAndroidDelegate.GetAuthenticationCode());

        GoogleAndroidDelegate.ClearCache();
        assertNull(GoogleAndroidDelegate.GetAuthenticationCode());
        game.pause().stop().start();
        Idle();
        // After ClearCache, the next start reports a sign-out and nothing else, so the list grows
        // from three entries to exactly four.
        assertEquals("PlayerSignedOut()", NativeGame.CALLS.get(3));
        assertEquals(4, NativeGame.CALLS.size());

        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
        AddGoogleAccount("bob@example.com");
        GoogleAndroidDelegate.Initialise("client-2");
        GoogleAndroidDelegate.Login();
        Idle();
        RunWorker();
        // Entries 4 and 5 belong to the second login; the new code reflects the new account and
        // the new client id together.
        assertEquals(List.of("PlayerSignedIn()", "LoginFinished(null)"), NativeGame.CALLS.subList(4, 6));
        assertEquals(CodeFor("bob@example.com", "client-2"), GoogleAndroidDelegate.GetAuthenticationCode());
    }

    @Test
    public void AccountDetailsNameTheConnectedPlayerElseNulls()
    {
        ActivityController<MortarGameActivity> game = StartGame();
        Idle();
        GoogleAndroidDelegate.GetAccountDetails();

        AddGoogleAccount("ann@example.com");
        game.pause().stop().start();
        Idle();
        GoogleApiClient client = GoogleAndroidDelegate.GetClient();
        String playerId = Plus.PeopleApi.getCurrentPerson(client).getId();
        GoogleAndroidDelegate.GetAccountDetails();
        // Even while the client stays connected, a failing Play services status makes the details
        // null again.
        GooglePlayServicesUtil.s_deviceStatus = ConnectionResult.SERVICE_MISSING_PERMISSION;
        GoogleAndroidDelegate.GetAccountDetails();

        GoogleAndroidDelegate.Destroy();
        // Destroy disconnects the client, and the details that follow are nulls once more.
        assertFalse(client.isConnected());
        GoogleAndroidDelegate.GetAccountDetails();
        assertEquals(List.of("GotUserDetails(null, null)", "PlayerSignedIn()", "GotUserDetails(ann, " + playerId + ")",
                "GotUserDetails(null, null)", "GotUserDetails(null, null)"), NativeGame.CALLS);
    }

    @Test
    public void LoginReportsOnceAndNeedsAnActivity()
    {
        GoogleAndroidDelegate.Login();
        // Login without an activity fails at once, and the direct LoginFinished call that follows
        // adds no second report.
        GoogleAndroidDelegate.LoginFinished("reported twice");

        AddGoogleAccount("ann@example.com");
        StartGame();
        Idle();
        GoogleAndroidDelegate.Login();
        GoogleAndroidDelegate.Login();
        // Calling Login twice while signed in queues a single worker task, and only one
        // LoginFinished follows.
        assertEquals(1, m_worker.runAll());
        Idle();
        assertEquals(List.of("LoginFinished(activity is null)", "PlayerSignedIn()", "PlayerSignedIn()", "LoginFinished(null)"),
                NativeGame.CALLS);
    }

    @Test
    public void WithoutPlayServicesLoginFailsUntilTheyAreInstalled()
    {
        GooglePlayServicesUtil.s_deviceStatus = ConnectionResult.SERVICE_MISSING;
        AddGoogleAccount("ann@example.com");
        ActivityController<MortarGameActivity> game = StartGame();
        GoogleAndroidDelegate.Login();
        Dialog missing = ShadowDialog.getLatestDialog();
        // Missing services make Login show the Play services error dialog and report the status
        // code in its message.
        assertTrue(missing.isShowing());
        GooglePlayServicesUtil.s_deviceStatus = ConnectionResult.SERVICE_MISSING_PERMISSION;
        GoogleAndroidDelegate.Login();

        game.pause().stop();
        GooglePlayServicesUtil.s_deviceStatus = ConnectionResult.SUCCESS;
        // A result for request code 9001 arrives while the activity is stopped and the status is
        // already success; the restart then reports a sign-in.
        shadowOf(game.get()).callOnActivityResult(9001, Activity.RESULT_OK, null);
        game.start().resume();
        Idle();
        GoogleAndroidDelegate.Login();
        // The status turns back to missing before the worker runs, so the token fetch throws.
        // LoginFinished reports the exception text, and a new dialog is shown.
        GooglePlayServicesUtil.s_deviceStatus = ConnectionResult.SERVICE_MISSING;
        RunWorker();
        assertTrue(ShadowDialog.getLatestDialog() != missing && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("LoginFinished(google error: 1)", "LoginFinished(google error: 19)", "PlayerSignedIn()",
                "LoginFinished(com.google.android.gms.auth.GooglePlayServicesAvailabilityException: Google Play services is not available: 1)"),
                NativeGame.CALLS);
    }

    @Test
    public void WithoutAnAccountTheResolutionResultDecides()
    {
        ActivityController<MortarGameActivity> game = StartGame();
        Idle();
        GoogleAndroidDelegate.Login();
        Idle();
        ShadowActivity.IntentForResult resolution = shadowOf(game.get()).getNextStartedActivityForResult();
        // Without an account, the resolution for the connection failure is started for a result
        // under request code 9000.
        assertEquals(9000, resolution.requestCode);
        // A cancelled resolution ends the login with the connection error's text.
        shadowOf(game.get()).receiveResult(resolution.intent, Activity.RESULT_CANCELED, null);

        GoogleAndroidDelegate.Login();
        Idle();
        resolution = shadowOf(game.get()).getNextStartedActivityForResult();
        AddGoogleAccount("ann@example.com");
        // Adding the account before an OK result lets the retried connection succeed, and the
        // normal code fetch follows.
        shadowOf(game.get()).receiveResult(resolution.intent, Activity.RESULT_OK, null);
        Idle();
        RunWorker();
        assertEquals(List.of("LoginFinished(unable to recover from a connection failure (error code = 4))", "PlayerSignedIn()",
                "LoginFinished(null)"), NativeGame.CALLS);
    }

    @Test
    public void ConsentAndAccountChoiceResultsGoOnOrCancel()
    {
        ActivityController<MortarGameActivity> game = StartGame();
        Idle();
        GoogleAndroidDelegate.Login();
        Idle();
        // A cancelled result for request code 1000 ends the login as cancelled by the user.
        shadowOf(game.get()).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);

        GoogleAndroidDelegate.Login();
        Idle();
        AddGoogleAccount("ann@example.com");
        // An OK result for 1011 that carries an account name continues the login on to sign-in and
        // the code fetch.
        shadowOf(game.get()).callOnActivityResult(1011, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        Idle();
        RunWorker();
        assertEquals(List.of("LoginFinished(user cancelled)", "PlayerSignedIn()", "LoginFinished(null)"), NativeGame.CALLS);
    }
}

/*
 * Base class for tests that run the program on Robolectric. Before each test it resets static
 * state and sends AsyncTask work to a paused executor. Its helpers add accounts, start the game,
 * and run either the main looper or the worker.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.taltatia.bricknet.GoogleAndroidDelegate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Runs a test as the program joins its parts: Android (Robolectric) starts the activities, the test
 * plays the native game, and the native game stand-in keeps what comes back in NativeGame.CALLS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	/** Runs AsyncTask work when the test says so, on a worker thread. */
	protected final PausedExecutorService m_worker = new PausedExecutorService();

	/** Robolectric keeps loaded classes between tests, so their static state is put back. */
	@Before
	public void ResetStaticState() throws Exception
	{
		// These classes keep static state between calls; a class left off this list would carry
		// its values into the next test.
		for (Class<?> owner : new Class<?>[] { GoogleAndroidDelegate.class, GooglePlayServicesUtil.class, MortarGameActivity.class,
				Provider_ChartboostBackend.class, Provider_MoPubBackend_Chartboost_Fullscreen.class, Chartboost.class, NativeGame.class })
		{
			for (Field field : owner.getDeclaredFields())
			{
				if (!Modifier.isStatic(field.getModifiers()))
				{
					continue;
				}
				field.setAccessible(true);
				// A final field cannot be reassigned, so a final collection such as
				// MortarGameActivity's listener list is emptied instead.
				if (!Modifier.isFinal(field.getModifiers()))
				{
					// A one-element array of the field's type holds that type's default value, so
					// references become null, an int becomes 0 and a boolean false.
					field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
				}
				else if (field.get(null) instanceof Collection)
				{
					((Collection<?>) field.get(null)).clear();
				}
			}
		}
		// Tasks queue on m_worker and stay there until a test runs them.
		ShadowPausedAsyncTask.overrideExecutor(m_worker);
	}

	protected static void AddGoogleAccount(String name)
	{
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE));
	}

	/** Android starts the game activity up to resumed. */
	protected static ActivityController<MortarGameActivity> StartGame()
	{
		// setup runs create, start and resume, so onStart's sign-in attempt has already been made
		// when this returns.
		return Robolectric.buildActivity(MortarGameActivity.class).setup();
	}

	/** Runs what is due on the main thread. */
	protected static void Idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the queued AsyncTask work, then what it posted to the main thread. */
	protected void RunWorker()
	{
		// The worker runs first because its results are posted to the main thread, which Idle then
		// runs.
		m_worker.runAll();
		Idle();
	}

	/** Android starts the ad activity that Chartboost asked for. */
	protected static CBImpressionActivity ShowImpression()
	{
		CBImpressionActivity impression = Robolectric.buildActivity(CBImpressionActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		Idle();
		return impression;
	}
}

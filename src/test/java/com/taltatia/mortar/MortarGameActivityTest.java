/*
 * Checks that the game activity publishes itself, hands itself to GoogleAndroidDelegate, and
 * passes each lifecycle step to a registered listener in order.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.taltatia.bricknet.GoogleAndroidDelegate;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MortarGameActivityTest extends GameTest
{
	@Test
	public void StartHandsTheLifecycleToGoogleAndTheListeners()
	{
		// Each callback records a short word, so one list shows both which events arrived and in
		// what order.
		final List<String> events = new ArrayList<String>();
		MortarActivityEventListener listener = new MortarActivityEventListener()
		{
			public void OnMortarActivityStart(Activity activity) { events.add("start"); }

			public void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data) { events.add("result " + requestCode); }

			public void OnMortarActivityResume(Activity activity) { events.add("resume"); }

			public void OnMortarActivityPause(Activity activity) { events.add("pause"); }

			public void OnMortarActivityStop(Activity activity) { events.add("stop"); }

			public void OnMortarActivityDestory(Activity activity) { events.add("destroy"); }
		};
		MortarGameActivity.RegisterMortarActivityEventListener(listener);

		// Registering before any activity exists works, because the listener list is static.
		ActivityController<MortarGameActivity> game = StartGame();
		assertSame(game.get(), MortarGameActivity.sActivity);
		assertSame(game.get(), GoogleAndroidDelegate.GetActivity());
		// The client already exists when setup returns.
		assertNotNull(GoogleAndroidDelegate.GetClient());

		// The result falls between resume and pause in the recorded order, with its request code
		// passed through unchanged.
		shadowOf(game.get()).callOnActivityResult(7, Activity.RESULT_OK, null);
		game.pause().stop().destroy();
		assertEquals(Arrays.asList("start", "resume", "result 7", "pause", "stop", "destroy"), events);

		MortarGameActivity.UnregisterMortarActivityEventListener(listener);
		// After unregistering, a new activity's start and resume reach no listener, so the count
		// stays at six.
		StartGame();
		assertEquals(6, events.size());
	}
}

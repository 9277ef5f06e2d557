/*
 * Tests Provider_ChartboostBackend through Chartboost on Robolectric. It covers initialisation,
 * the availability check that loads in the background, a reward decided by how long the video is
 * watched, and force-closing the ad when the game stops. Results are read from NativeGame.CALLS.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

public class Provider_ChartboostBackendTest extends GameTest
{
	private static void PlayWholeVideo()
	{
		// Moving the main looper forward by the full rewarded video length makes the video count
		// as watched to its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Chartboost.REWARDED_VIDEO_MILLIS));
	}

	@Test
	public void InitialiseNeedsAnIdAndSignatureAndCanBeRetried()
	{
		StartGame();
		// An empty app id leaves no instance, so the check is false and no load result is ever
		// posted.
		Provider_ChartboostBackend.Initialise("", "sig-1");
		assertNull(Provider_ChartboostBackend.GetInstance());
		assertFalse(Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Idle();
		assertEquals(0, NativeGame.CALLS.size());

		// A second Initialise with valid values succeeds, so a failed one can be retried.
		Provider_ChartboostBackend.Initialise("app-2", "sig-2");
		assertEquals("app-2", Provider_ChartboostBackend.GetAppId());
		// The check returns false while it starts a load, and the load's result reaches native
		// code only after Idle.
		assertFalse(Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Idle();
		assertEquals(List.of("AdLoadResult(Level, true)"), NativeGame.CALLS);
	}

	@Test
	public void CompletedVideoIsRewardedAndEndsWithItsClose()
	{
		ActivityController<MortarGameActivity> game = StartGame();
		Provider_ChartboostBackend.Initialise("app-1", "sig-1");
		assertFalse(Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Idle();
		// Once loaded, the same location is reported available straight away.
		assertTrue(Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Provider_ChartboostBackend.ShowAd("Level");
		CBImpressionActivity impression = ShowImpression();
		PlayWholeVideo();
		// Back after the whole video closes the ad, and the reward is reported before the
		// dismissal.
		Provider_ChartboostBackend.GetInstance().OnBackPressed();
		Idle();
		assertTrue(impression.isFinishing());

		// Stopping afterwards reports nothing more, because no ad is left on screen.
		game.pause().stop();
		assertEquals(List.of("AdLoadResult(Level, true)", "AdShown(Level)", "RewardedAdResult(Level, true)", "AdDismissed(Level)"),
				NativeGame.CALLS);
	}

	@Test
	public void VideoClosedEarlyOrOfflineIsNotRewarded()
	{
		StartGame();
		Provider_ChartboostBackend.Initialise("app-1", "sig-1");
		Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Shop");
		Idle();
		Provider_ChartboostBackend.ShowAd("Shop");
		ShowImpression();
		// Back before the video time has passed ends the ad without a reward, and running the
		// clock on afterwards adds none.
		Provider_ChartboostBackend.GetInstance().OnBackPressed();
		PlayWholeVideo();

		Context context = RuntimeEnvironment.getApplication();
		// With no active network, the load for the new location reports failure.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Bonus");
		Idle();
		assertEquals(List.of("AdLoadResult(Shop, true)", "AdShown(Shop)", "RewardedAdResult(Shop, false)", "AdDismissed(Shop)",
				"AdLoadResult(Bonus, false)"), NativeGame.CALLS);
	}

	@Test
	public void StoppingTheGameForceClosesTheAdOnScreenUntilDestroy()
	{
		ActivityController<MortarGameActivity> game = StartGame();
		Provider_ChartboostBackend.Initialise("app-1", "sig-1");
		Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level");
		Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Shop");
		Idle();
		Provider_ChartboostBackend.ShowAd("Level");
		CBImpressionActivity forced = ShowImpression();
		// Stopping the game while an ad is showing finishes the impression and reports a dismissal
		// with no reward result.
		game.pause().stop();
		assertTrue(forced.isFinishing());

		// After Destroy, a stop no longer closes the ad, so the video plays on and is rewarded,
		// and no dismissal is reported.
		Provider_ChartboostBackend.Destroy();
		game.start().resume();
		Provider_ChartboostBackend.ShowAd("Shop");
		CBImpressionActivity kept = ShowImpression();
		game.pause().stop();
		PlayWholeVideo();
		assertFalse(kept.isFinishing());
		assertEquals(List.of("AdLoadResult(Level, true)", "AdLoadResult(Shop, true)", "AdShown(Level)", "AdDismissed(Level)",
				"AdShown(Shop)", "RewardedAdResult(Shop, true)"), NativeGame.CALLS);
	}
}

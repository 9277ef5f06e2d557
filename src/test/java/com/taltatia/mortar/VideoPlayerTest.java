/*
 * Tests VideoPlayer on its own, outside GameTest. It plays the resource named by the fileRes extra
 * and finishes with RESULT_OK at the end. It finishes with RESULT_CANCELED when skipped with back,
 * when paused, or when given no video. The skippable extra decides whether back skips the video,
 * and a tap opens the store page only when the video cannot be skipped.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest
{
	private static VideoPlayer Play(Intent intent)
	{
		// setup creates, starts and resumes the player, so playback has already begun when it
		// returns.
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
	}

	private static Intent Video(int fileRes, boolean skippable)
	{
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("fileRes", fileRes).putExtra("skippable", skippable);
	}

	private static ShadowVideoView VideoOf(VideoPlayer player)
	{
		return shadowOf((VideoView) player.findViewById(R.id.myvideoview));
	}

	private static void Tap(VideoPlayer player)
	{
		// A single ACTION_DOWN at point (1, 1) on the video view counts as a tap.
		player.findViewById(R.id.myvideoview).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void PlaysTheResourceToTheEnd()
	{
		for (int fileRes : new int[] { 0x7f050001, 0x7f050002 })
		{
			// Switching skippable between the two resources shows that it changes neither playback
			// nor the final result.
			VideoPlayer player = Play(Video(fileRes, fileRes == 0x7f050001));
			ShadowVideoView video = VideoOf(player);
			// The URI is the resource scheme, then the package, then the resource id written in
			// decimal.
			assertEquals("android.resource://com.taltatia.mortar/" + fileRes, video.getVideoURIString());
			assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
			video.getOnCompletionListener().onCompletion(null);
			assertTrue(player.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
		}
	}

	@Test
	public void WithoutAVideoItFinishesAtOnce()
	{
		// A missing extra and an explicit 0 both mean there is no video.
		for (Intent intent : new Intent[] { new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class), Video(0, true) })
		{
			VideoPlayer player = Play(intent);
			assertTrue(player.isFinishing());
			assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
		}
	}

	@Test
	public void BackSkipsOnlyASkippableVideo()
	{
		VideoPlayer fixed = Play(Video(0x7f050001, false));
		// Back on a video that cannot be skipped is ignored, and the player keeps running.
		fixed.onBackPressed();
		assertFalse(fixed.isFinishing());

		VideoPlayer skippable = Play(Video(0x7f050001, true));
		skippable.onBackPressed();
		assertTrue(skippable.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(skippable).getResultCode());
	}

	@Test
	public void TapOpensTheStorePageOnlyForAFixedVideo()
	{
		VideoPlayer skippable = Play(Video(0x7f050001, true));
		// A tap on a skippable video does nothing.
		Tap(skippable);
		assertFalse(skippable.isFinishing());

		VideoPlayer fixed = Play(Video(0x7f050001, false));
		Tap(fixed);
		assertTrue(fixed.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(fixed).getResultCode());
		// The store link tries the market scheme first.
		assertEquals("market://details?id=com.example.game", shadowOf(fixed).getNextStartedActivity().getDataString());

		// Without a market app the web page opens.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.game"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
		// With activity checking on, only the registered browser can take the web intent. Starting
		// the market intent fails, so the player falls back to the web page.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		fixed = Play(Video(0x7f050001, false));
		Tap(fixed);
		assertEquals(web.getDataString(), shadowOf(fixed).getNextStartedActivity().getDataString());
	}

	@Test
	public void PauseEndsItWithTheResultSoFar()
	{
		// Pausing stops the video and finishes with RESULT_CANCELED even though playback had not
		// reached its end.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, Video(0x7f050001, true)).setup().pause().get();
		assertTrue(player.isFinishing());
		assertEquals(ShadowVideoView.STOP, VideoOf(player).getCurrentVideoState());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(player).getResultCode());
	}
}

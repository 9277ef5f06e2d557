/*
 * Runs the whole program in a single test. The steps are Google sign-in with its code fetch,
 * account details, a cache clear followed by a restart, a rewarded Chartboost ad watched to the
 * end, a MoPub interstitial built by reflection, and a video played to its end. Each step is
 * printed before it runs, so the callbacks that are printed afterwards line up under it. It
 * finishes by stopping the activity, destroying both backends, and then destroying the activity.
 */
package com.taltatia.mortar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.chartboost.sdk.Chartboost;
import com.mopub.mobileads.CustomEventInterstitial;
import com.taltatia.bricknet.GoogleAndroidDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The start: does what Android and the native game do, and prints what comes back. Android is
 * Robolectric; the native game's calls are the ones below, and its callbacks are printed by the
 * native game stand-in. Run it with: mvn -B -q test -Dtest=GameExample
 */
public class GameExample extends GameTest
{
	@Test
	public void Run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The account must exist before StartGame so that the quiet sign-in in onStart can
		// succeed.
		AddGoogleAccount("player@example.com");

		System.out.println("== Android starts MortarGameActivity");
		ActivityController<MortarGameActivity> game = StartGame();
		Idle();
		System.out.println("sActivity is the game: " + (MortarGameActivity.sActivity == game.get()));

		System.out.println("== GoogleAndroidDelegate.Initialise(\"example-client\"), Login()");
		GoogleAndroidDelegate.Initialise("example-client");
		GoogleAndroidDelegate.Login();
		// Login's code fetch runs only here, so the code printed next has already been set.
		RunWorker();
		System.out.println("GetAuthenticationCode() = " + GoogleAndroidDelegate.GetAuthenticationCode());

		System.out.println("== GetAccountDetails()");
		GoogleAndroidDelegate.GetAccountDetails();

		System.out.println("== ClearCache(), then the game stops and starts again");
		GoogleAndroidDelegate.ClearCache();
		// A full restart after ClearCache shows what the next start reports and what code remains
		// afterwards.
		game.pause().stop().start().resume();
		Idle();
		System.out.println("GetAuthenticationCode() = " + GoogleAndroidDelegate.GetAuthenticationCode());

		System.out.println("== Provider_ChartboostBackend.Initialise(\"example-app\", \"example-signature\")");
		Provider_ChartboostBackend.Initialise("example-app", "example-signature");
		System.out.println("GetAppId() = " + Provider_ChartboostBackend.GetAppId());

		System.out.println("== CheckIfRewardedAdIsAvailable(\"Level\"), ShowAd(\"Level\") until it completes, back");
		System.out.println("CheckIfRewardedAdIsAvailable(Level) = " + Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Idle();
		// The first check only starts loading and returns false; once the main thread has idled,
		// the ad is cached and the same check returns true.
		System.out.println("CheckIfRewardedAdIsAvailable(Level) = " + Provider_ChartboostBackend.CheckIfRewardedAdIsAvailable("Level"));
		Provider_ChartboostBackend.ShowAd("Level");
		ShowImpression();
		// Moving the clock forward by the whole video length lets the ad count as watched before
		// the back press closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Chartboost.REWARDED_VIDEO_MILLIS));
		Provider_ChartboostBackend.GetInstance().OnBackPressed();
		Idle();

		System.out.println("== MoPub makes the interstitial adapter from its class name, loads and shows it");
		CustomEventInterstitial adapter = (CustomEventInterstitial) Class.forName("com.taltatia.mortar.Provider_MoPubBackend_Chartboost_Fullscreen")
				.getDeclaredConstructor().newInstance();
		// A dynamic proxy implements MoPub's listener and prints every callback with its
		// arguments; it returns null because every method is void.
		CustomEventInterstitial.CustomEventInterstitialListener listener = (CustomEventInterstitial.CustomEventInterstitialListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CustomEventInterstitial.CustomEventInterstitialListener.class }, (proxy, method, args) -> {
					System.out.println("MoPub listener <- " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
					return null;
				});
		adapter.loadInterstitial(game.get(), listener, new HashMap<String, Object>(), new HashMap<String, String>());
		Idle();
		adapter.showInterstitial();
		ShowImpression();
		Provider_ChartboostBackend.GetInstance().OnBackPressed();
		Idle();
		// Invalidating the adapter gives Chartboost's delegate back to the rewarded backend.
		adapter.onInvalidate();

		System.out.println("== VideoPlayer plays fileRes 0x7f050001, not skippable, to the end");
		game.get().startActivityForResult(new Intent(app, VideoPlayer.class).putExtra("fileRes", 0x7f050001).putExtra("skippable", false), 8);
		// Robolectric only records the started intent, so the player is built from that intent
		// here.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(game.get()).getNextStartedActivity()).setup().get();
		ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.myvideoview));
		System.out.println("VideoPlayer plays " + video.getVideoURIString());
		// Ending playback by hand finishes the player, and RESULT_OK is what gets printed.
		video.getOnCompletionListener().onCompletion(null);
		System.out.println("VideoPlayer result = " + shadowOf(player).getResultCode());

		game.pause().stop();
		GoogleAndroidDelegate.Destroy();
		Provider_ChartboostBackend.Destroy();
		game.destroy();
	}
}

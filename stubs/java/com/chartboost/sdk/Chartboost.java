package com.chartboost.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt here). It caches ads per location
 * while the device has a connected network, shows each cached ad once through
 * CBImpressionActivity, and posts every delegate callback to the main thread after the call
 * returns, as the SDK does.
 */
public class Chartboost
{
	/** How long a rewarded video plays before it completes. */
	public static final long REWARDED_VIDEO_MILLIS = 15000;
	static final int REWARD = 1;
	static final String EXTRA_LOCATION = "location";
	static final String EXTRA_REWARDED = "rewarded";

	// No other static field may be typed by a supertype of CBImpressionActivity.
	private static Application s_application = null;
	private static ChartboostDelegate s_delegate = null;
	/** The impression on screen, set by CBImpressionActivity.onCreate. */
	static CBImpressionActivity s_impression = null;
	private static final Set<String> s_cached = new HashSet<String>();

	interface Callback
	{
		void call(ChartboostDelegate delegate);
	}

	/** Runs the callback on the main thread, after the delay, with the delegate set by then. */
	static void post(long delayMillis, final Callback callback)
	{
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (s_delegate != null)
			{
				callback.call(s_delegate);
			}
		}, delayMillis);
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		if (appId == null || appId.isEmpty() || appSignature == null || appSignature.isEmpty())
		{
			throw new IllegalArgumentException("Chartboost needs an app id and an app signature");
		}
		s_application = activity.getApplication();
	}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		s_delegate = delegate;
	}

	public static ChartboostDelegate getDelegate()
	{
		return s_delegate;
	}

	// Impressions always show in CBImpressionActivity, so the host activity's lifecycle changes
	// nothing here.
	public static void setImpressionsUseActivities(boolean useActivities)
	{
	}

	public static void onCreate(Activity activity)
	{
	}

	public static void onStart(Activity activity)
	{
	}

	public static void onResume(Activity activity)
	{
	}

	public static void onPause(Activity activity)
	{
	}

	public static void onStop(Activity activity)
	{
	}

	public static void onDestroy(Activity activity)
	{
	}

	/** Closes the impression on screen, if any. */
	public static void onBackPressed()
	{
		// The SDK's onBackPressed returns whether an impression took the back press. This one
		// returns nothing, so the host cannot tell.
		if (s_impression != null)
		{
			s_impression.Leave(false);
		}
	}

	public static boolean hasRewardedVideo(String location)
	{
		return s_cached.contains(Key(location, true));
	}

	public static void cacheRewardedVideo(String location)
	{
		Cache(location, true);
	}

	public static void showRewardedVideo(String location)
	{
		Show(location, true);
	}

	public static boolean hasInterstitial(String location)
	{
		return s_cached.contains(Key(location, false));
	}

	public static void cacheInterstitial(String location)
	{
		Cache(location, false);
	}

	public static void showInterstitial(String location)
	{
		Show(location, false);
	}

	private static String Key(String location, boolean rewarded)
	{
		return (rewarded ? "rewarded video " : "interstitial ") + location;
	}

	private static void Cache(final String location, final boolean rewarded)
	{
		// The SDK downloads an ad here. This stub only checks the network and marks the location,
		// so caching succeeds at once.
		CBImpressionError error = null;
		if (s_application == null)
		{
			error = CBImpressionError.INTERNAL;
		}
		else
		{
			NetworkInfo network = ((ConnectivityManager) s_application.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected())
			{
				error = CBImpressionError.INTERNET_UNAVAILABLE;
			}
		}
		if (error != null)
		{
			Fail(location, rewarded, error);
			return;
		}
		s_cached.add(Key(location, rewarded));
		post(0, d -> {
			if (rewarded) d.didCacheRewardedVideo(location); else d.didCacheInterstitial(location);
		});
	}

	private static void Fail(final String location, final boolean rewarded, final CBImpressionError error)
	{
		post(0, d -> {
			if (rewarded) d.didFailToLoadRewardedVideo(location, error); else d.didFailToLoadInterstitial(location, error);
		});
	}

	private static void Show(String location, boolean rewarded)
	{
		if (!s_cached.contains(Key(location, rewarded)))
		{
			Fail(location, rewarded, CBImpressionError.NO_AD_FOUND);
			return;
		}
		if (s_delegate != null && !(rewarded ? s_delegate.shouldDisplayRewardedVideo(location) : s_delegate.shouldDisplayInterstitial(location)))
		{
			return;
		}
		s_cached.remove(Key(location, rewarded));
		s_application.startActivity(new Intent(s_application, CBImpressionActivity.class)
				.putExtra(EXTRA_LOCATION, location).putExtra(EXTRA_REWARDED, rewarded)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}

/*
 * Tests the MoPub interstitial adapter that shows ads through Chartboost. The adapter is created
 * from its class name, takes over Chartboost's delegate while it lives, and turns Chartboost's
 * callbacks into MoPub listener calls recorded in m_events.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Provider_MoPubBackend_Chartboost_FullscreenTest extends GameTest
{
	private final List<String> m_events = new ArrayList<String>();
	private final CustomEventInterstitial.CustomEventInterstitialListener m_listener = new CustomEventInterstitial.CustomEventInterstitialListener()
	{
		public void onInterstitialLoaded() { m_events.add("loaded"); }

		public void onInterstitialFailed(MoPubErrorCode errorCode) { m_events.add("failed " + errorCode); }

		public void onInterstitialShown() { m_events.add("shown"); }

		public void onInterstitialClicked() { m_events.add("clicked"); }

		public void onInterstitialDismissed() { m_events.add("dismissed"); }
	};

	/** As MoPub does: the adapter is made from its class name, then loaded. */
	private CustomEventInterstitial Load() throws Exception
	{
		CustomEventInterstitial adapter = (CustomEventInterstitial) Class.forName("com.taltatia.mortar.Provider_MoPubBackend_Chartboost_Fullscreen")
				.getDeclaredConstructor().newInstance();
		// The current game activity is passed in, so a game must have been started before this
		// runs.
		adapter.loadInterstitial(MortarGameActivity.sActivity, m_listener, new HashMap<String, Object>(), new HashMap<String, String>());
		return adapter;
	}

	private static void StartChartboost()
	{
		StartGame();
		Provider_ChartboostBackend.Initialise("app-1", "sig-1");
	}

	@Test
	public void LoadsShowsDismissesAndGivesTheRewardedDelegateBack() throws Exception
	{
		StartChartboost();
		ChartboostDelegate rewarded = Chartboost.getDelegate();
		CustomEventInterstitial adapter = Load();
		// Loading replaces Chartboost's delegate with the adapter's own.
		assertNotSame(rewarded, Chartboost.getDelegate());
		Idle();
		adapter.showInterstitial();
		ShowImpression();
		Provider_ChartboostBackend.GetInstance().OnBackPressed();
		Idle();
		// Showing and then closing reports shown followed by two dismissals, in that order.
		assertEquals(List.of("loaded", "shown", "dismissed", "dismissed"), m_events);

		adapter.onInvalidate();
		// onInvalidate restores the exact delegate the rewarded backend had installed.
		assertSame(rewarded, Chartboost.getDelegate());
	}

	@Test
	public void CachedAdLoadsAtOnceAndItsClickIsReported() throws Exception
	{
		StartChartboost();
		Load();
		Idle();
		// After Idle the first load's ad is cached, so this second load reports loaded at once.
		CustomEventInterstitial adapter = Load();
		assertEquals(List.of("loaded", "loaded"), m_events);
		// Tapping the ad's first content view reports a click, and the ad then closes with a
		// dismissal.
		adapter.showInterstitial();
		((ViewGroup) ShowImpression().findViewById(android.R.id.content)).getChildAt(0).performClick();
		Idle();
		assertEquals(List.of("loaded", "loaded", "shown", "clicked", "dismissed"), m_events);
	}

	@Test
	public void FailuresReachMoPubWithItsCodes() throws Exception
	{
		StartChartboost();
		CustomEventInterstitial adapter = Load();
		// Showing before anything has loaded reports a dismissal straight away.
		adapter.showInterstitial();
		// Loading with a null activity fails with NETWORK_INVALID_STATE.
		adapter.loadInterstitial(null, m_listener, null, null);
		// Each Chartboost impression error is passed to the installed delegate, and the expected
		// codes follow the enum's declaration order.
		for (CBError.CBImpressionError error : CBError.CBImpressionError.values())
		{
			Chartboost.getDelegate().didFailToLoadInterstitial("Default", error);
		}
		assertEquals(List.of("dismissed", "failed NETWORK_INVALID_STATE", "failed INTERNAL_ERROR", "failed SERVER_ERROR",
				"failed NETWORK_INVALID_STATE", "failed NETWORK_NO_FILL"), m_events);
	}
}

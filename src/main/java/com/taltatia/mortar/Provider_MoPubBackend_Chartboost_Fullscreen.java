/*
 * A MoPub custom interstitial that serves Chartboost interstitials from the "Default" location.
 * loadInterstitial saves Chartboost's current delegate and installs one whose callbacks forward
 * cache, failure, display, click and close events to the MoPub listener; onInvalidate puts the
 * saved delegate back. The listener and readiness flag are static, so every instance shares them
 * and callbacks reach the listener from the latest load. showInterstitial expects a prior load and
 * otherwise reports a dismissal.
 */
package com.taltatia.mortar;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

public class Provider_MoPubBackend_Chartboost_Fullscreen extends CustomEventInterstitial
{
	private ChartboostDelegate m_rewardedVideoDelegate;
	
	public Provider_MoPubBackend_Chartboost_Fullscreen()
	{
		// Resets the shared static flag, so creating any instance clears readiness for all of
		// them.
		s_isReady = false;
	}
	
	private static boolean s_isReady = false;
	
	private static final String CHARTBOOST_ID_KEY = "chartboostId";
	private static final int MAX_SCHEDULE_ATTEMPTS = 30;
	private static CustomEventInterstitialListener s_mopubListener;
	private static final String TAG = "Mopub Chartboost";
	
	@Override
	public void loadInterstitial(Context context, CustomEventInterstitialListener mopubListener, Map<String, Object> serverExtras, Map<String, String> localExtras) 
	{
		s_mopubListener = mopubListener;
		Log.d(TAG, "Attempting to load chartboost interstitial");

		if (context == null)
		{
			Log.e(TAG, "Context is null, failed to load chartboost interstitial");
			
			if (s_mopubListener != null)
			{
				s_mopubListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
			}
		}
		else
		{
			// Kept so RevertToRewardedSettings can restore the delegate that was in place before
			// this load.
			m_rewardedVideoDelegate = Chartboost.getDelegate();
			Chartboost.setDelegate(CreateChartboostDelegate());
		
			
			// A cached ad is reported loaded at once; otherwise readiness and the loaded report
			// wait for didCacheInterstitial.
			if (Chartboost.hasInterstitial("Default"))
			{		
				Log.d(TAG, "chartboost interstitial ready");
				s_mopubListener.onInterstitialLoaded();
				s_isReady = true;
			}
			else
			{
				Log.d(TAG, "preparing to cache chartboost interstitial");
				Chartboost.cacheInterstitial("Default");
				s_isReady = false;
			}
		}
	}

	public void RevertToRewardedSettings()
	{
		Chartboost.setDelegate(m_rewardedVideoDelegate);
	}
	
	@Override
	public void onInvalidate()
	{
		Log.d(TAG, "chartboost mopub custom ad load canceled");		
		RevertToRewardedSettings();		
		s_isReady = false;
	}

	@Override
	public void showInterstitial()
	{
		// The flag shows a load succeeded, and hasInterstitial confirms the cache still holds the
		// ad; both must be true to show.
		if (s_isReady && Chartboost.hasInterstitial("Default"))
		{
			Chartboost.showInterstitial("Default");
		}
		else
		{
			Log.d(TAG, "chartboost mopub custom can't be show before it is loaded");
			// Showing before the ad is ready is reported to the listener as a dismissal, not a
			// failure.
			s_mopubListener.onInterstitialDismissed();
		}		
	}

	private static ChartboostDelegate CreateChartboostDelegate()
	{
		return new ChartboostDelegate()
		{
			
			public boolean shouldDisplayInterstitial(String location)
			{
				return true;
			}

			@Override
			// Called when the interstitial has been cached.
			public void didCacheInterstitial(String location)
			{
				// Set before notifying MoPub, so a showInterstitial made from within
				// onInterstitialLoaded sees the ad as ready.
				s_isReady = true;				
				Log.i(TAG, "Chartboost interstitial cached");
				s_mopubListener.onInterstitialLoaded();
			}

			@Override
			// Called when the interstitial has failed to load.
			public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
			{
				Log.e(TAG, "Failed to load chartboost interstitial: " + error);
				
				// Four Chartboost errors map to MoPub codes; any other error value matches no
				// branch and the listener gets no failure call.
				if (error == CBError.CBImpressionError.NO_AD_FOUND)
				{
					s_mopubListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
				}
				else if (error == CBError.CBImpressionError.INTERNET_UNAVAILABLE)
				{
					s_mopubListener.onInterstitialFailed(MoPubErrorCode.SERVER_ERROR);
				}
				else if (error == CBError.CBImpressionError.NETWORK_FAILURE)
				{
					s_mopubListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
				}
				else if(error == CBError.CBImpressionError.INTERNAL)
				{
					s_mopubListener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
				}
			}

			@Override
			// Called after an interstitial has been dismissed.
			public void didDismissInterstitial(String location) 
			{
				Log.d(TAG, "Chartboost interstitial dismissed");
				s_mopubListener.onInterstitialDismissed();
			}

			@Override
			// Called when an interstitial has been closed.
			public void didCloseInterstitial(String location)
			{
				Log.d(TAG, "Chartboost interstitial closed");
				// Both the dismiss and close callbacks forward onInterstitialDismissed to the
				// listener.
				s_mopubListener.onInterstitialDismissed();
			}

			@Override
			// Called when someone has clicked on an interstitial.
			public void didClickInterstitial(String location)
			{
				s_mopubListener.onInterstitialClicked();
				Log.d(TAG, "Chartboost interstial clicked");
			}

			@Override
			// Called after an interstitial has been displayed on the screen.
			public void didDisplayInterstitial(String location)
			{
				s_mopubListener.onInterstitialShown();
				Log.d(TAG, "Chartboost interstitial displayed");
			}
			
		};
	}

}

package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Bridges Chartboost rewarded video to native code and forwards the Mortar activity lifecycle to
 * Chartboost once registered as a listener.
 */
class Provider_ChartboostBackend implements MortarActivityEventListener
{
	private final static String TAG = "Provider_ChartboostBackend";
	
	private static Provider_ChartboostBackend s_instance = null;
	private static boolean s_isInitialised = false;
	
	private static String s_appId = "";
	private static boolean s_videoCompleted = false;
	
	/**
	 * Holds the location of the rewarded video being shown. It is set by ShowAd and cleared on a
	 * close, completed or not, or a forced close; while non-null, stopping the activity forces the
	 * ad closed.
	 */
	private static String s_currentAdSpace = null;
	
	
	// Attempts to Initialize Chartboost.
	public static void Initialise(final String appId, final String appSignature)
	{		
		// The instance is created on the UI thread, so it stays null until the posted runnable has
		// run.
		if (s_instance == null)
		{		
			MortarGameActivity.sActivity.runOnUiThread(new Runnable()
			{						
				public void run()
				{
					Log.d(TAG, "Chartboost Initialise(" + appId + " : " + appSignature + ")");
					
					try
					{
						// onCreate and onStart are called by hand because this listener registers
						// only after the game activity has already been created and started, so it
						// would never receive those two events.
						Chartboost.startWithAppId(MortarGameActivity.sActivity, appId, appSignature);
				    	Chartboost.setDelegate(CreateChartboostDelegate());				    	
				    	Chartboost.setImpressionsUseActivities(true);
				    	Chartboost.onCreate(MortarGameActivity.sActivity);
				    	Chartboost.onStart(MortarGameActivity.sActivity);
						
				    	// The instance is created only after every Chartboost call has succeeded.
				    	// On a throw it stays null, so availability checks report not initialised
				    	// and a later Initialise call tries again.
				    	s_appId = appId;
				    	s_instance = new Provider_ChartboostBackend();
				    	MortarGameActivity.RegisterMortarActivityEventListener(s_instance);
					}
					catch(Throwable error)
					{
						Log.e(TAG, "Error with Chartboost Initialise : " + error.toString() + " - " + error.getMessage());
						error.printStackTrace();
					}					
				}
			});
		}
	}


	private static ChartboostDelegate CreateChartboostDelegate()
	{
		return new ChartboostDelegate()
		{

			@Override
			public boolean shouldDisplayRewardedVideo(String location)
			{
				return true;
			}

			@Override
			// Called when the video has been cached.
			public void didCacheRewardedVideo(String location)
			{
				Log.i(TAG, "Chartboost Rewarded video cached for " + location);
				AdLoadResult(location, true);
			}

			@Override
			// Called when the video has failed to load.
			public void didFailToLoadRewardedVideo(String location,
					CBError.CBImpressionError error)
			{
				Log.e(TAG, "Chartboost Failed to load rewarded video for " + location + ": " + error);
				AdLoadResult(location, false);
			}

			@Override
			// Called after a video has been dismissed.
			public void didDismissRewardedVideo(String location) 
			{
				Log.d(TAG, "Chartboost Rewarded video dismissed " + location);								
				AdDismissed(location);
			}

			@Override
			// Called after a video has been closed.
			public void didCloseRewardedVideo(String location)
			{
				Log.d(TAG, "Chartboost Rewarded video closed");
				
				// The close ends the ad either way. When the video completed,
				// didCompleteRewardedVideo has already sent the success result, so only an early
				// close sends a failure here. Sending it again would report the same video twice.
				s_currentAdSpace = null;
				if (!s_videoCompleted)
				{
					RewardedAdResult(location, false);
				}
				
			}

			@Override
			// Called when someone has clicked on a video.
			public void didClickRewardedVideo(String location)
			{
				Log.d(TAG, "Chartboost Rewarded video clicked for " + location);
			}

			@Override
			// Called after a video has completed.
			public void didCompleteRewardedVideo(String location, int reward)
			{
				Log.d(TAG, "Chartboost Rewarded video completed for " + location);
				// This is set before the close callback so that the close does not also report a
				// failure.
				s_videoCompleted = true;
				RewardedAdResult(location, s_videoCompleted);
			}
			
			@Override
			// Called after a video has been displayed on the screen. 
			public void didDisplayRewardedVideo(String location)
			{
				AdShown(location);
				Log.d(TAG, "Chartboost Rewarded video displayed " + location);
			}

		};
	}
	
	
	/**
	 * Only stops lifecycle forwarding. After this, s_instance is null, so Initialise will run its
	 * setup again.
	 */
	public static void Destroy()
	{
		Log.d(TAG, "Destroy " + Provider_ChartboostBackend.class.getSimpleName());
		
		// Unregister mortar event listeners so we don't get pause/resume and activity result commands
		MortarGameActivity.UnregisterMortarActivityEventListener(s_instance);
		
		s_instance = null;
	}

	
	/**
	 * Returns false both when Chartboost is not initialised and when nothing is cached. In the
	 * second case caching starts, and the outcome arrives later through AdLoadResult.
	 */
	public static boolean CheckIfRewardedAdIsAvailable(String adSpace)
	{
		boolean result = false;
		
		if (s_instance == null)
		{
			Log.e(TAG, "Chartboost Rewarded video is not available, Chartboost not properly initialised");
		}
		else
		{
			if (Chartboost.hasRewardedVideo(adSpace))
			{
				Log.d(TAG, "Chartboost Rewarded Video is available " + adSpace);
				result = true;
			}
			else
			{
				Log.d(TAG, "Chartboost Rewarded Video is not currently cached for " + adSpace);
				CacheRewardedVideo(adSpace);
			}
		}
		
		return result;
	}

	
	/**
	 * Records the location for OnMortarActivityStop and clears the completion flag left by the
	 * previous video.
	 */
	public static void ShowAd(String adSpace)
	{
		Log.d(TAG, "Chartboost ShowAd called for " + adSpace);
		
		s_currentAdSpace = adSpace;
		
		s_videoCompleted = false;
		Chartboost.showRewardedVideo(adSpace);
	}
	
	
	public static void CacheRewardedVideo(String adSpace)
	{
		Log.d(TAG, "Chartboost attempting to cache a video for " + adSpace);
		Chartboost.cacheRewardedVideo(adSpace);
	}

	public static Provider_ChartboostBackend GetInstance()
	{
		return s_instance;
	}
	
	public static String GetAppId()
	{
		return s_appId;
	}
	
	
	/**
	 * Matches static fields whose declared type is CBImpressionActivity or a supertype of it, and
	 * stops at the first match. If no field matches, nothing is dismissed and s_currentAdSpace
	 * stays set.
	 */
	public static void ForceCloseChartboostActivity()
	{
		// Uses reflection to find Chartboost's impression activity among its static fields and finish it.
		
		Log.d(TAG, "Chartboost trying to kill activity from AdSpace " + s_currentAdSpace);
		
		try
		{
			Field[] declaredFields = Chartboost.class.getDeclaredFields();
			
			for (Field f : declaredFields)
			{
				if (Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					
					// Passing null works only because the field is static.
					Object value = f.get(null);
					Class<?> fieldType = f.getType();
					
					if (fieldType.isAssignableFrom(CBImpressionActivity.class))
					{
						Log.d(TAG, "Chartboost CBImpressionActivity was found, attempting to force close");
						
						// Still call dismissed if video was still valid after switch activity
						AdDismissed(s_currentAdSpace);
						s_currentAdSpace = null;
						
						CBImpressionActivity cbActivity = (CBImpressionActivity)value;
						cbActivity.finish();
						
						Log.d(TAG, "Chartboost activity was forcibly finished");
						return;
					}
				}
			}
			
		}
		catch (Throwable error)
		{
			Log.e(TAG, "Chartboost failed to close activity: " + error.getMessage());
		}
	}


	@Override
	public void OnMortarActivityStart(Activity activity)
	{
		Log.d(TAG, "Chartboost onStart");
		Chartboost.onStart(activity);
	}


	/**
	 * Chartboost consumes no activity results, so nothing is forwarded.
	 */
	@Override
	public void OnMortarActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data)
	{
	}

	@Override
	public void OnMortarActivityResume(Activity activity)
	{
		Log.d(TAG, "Chartboost onResume");
		Chartboost.onResume(activity);
	}


	@Override
	public void OnMortarActivityPause(Activity activity)
	{		
		Log.d(TAG, "Chartboost onPause");
		Chartboost.onPause(activity);
	}


	@Override
	public void OnMortarActivityStop(Activity activity)
	{
		Log.d(TAG, "Chartboost onStop");
		Chartboost.onStop(activity);
		
		// if ad is still in play when user leaves activity use reflection to forcibly finish activity.
		if (s_currentAdSpace != null)
		{
			Log.d(TAG, "Chartboost leaving app but video is still active");
			ForceCloseChartboostActivity();
		}
	}


	@Override
	public void OnMortarActivityDestory(Activity activity)
	{
		Log.d(TAG, "Chartboost onDestroy");
		Chartboost.onDestroy(activity);
	}

	public void OnBackPressed()
	{
		Log.d(TAG, "Chartboost OnBackPressed");
		Chartboost.onBackPressed();
	}
	
	// native methods
	private static native void RewardedAdResult(String adSpace, boolean completed);	
	private static native void AdShown(String adSpace);
	private static native void AdDismissed(String adSpace);
	private static native void AdLoadResult(String adSpace, boolean loaded);
	
}

package com.chartboost.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Chartboost SDK's CBImpressionActivity (an ad service, not rebuilt here): shows
 * one ad as a plain coloured placeholder (blue for a rewarded video, green for an interstitial).
 * A tap clicks it; Chartboost.onBackPressed closes it; a rewarded video completes after
 * Chartboost.REWARDED_VIDEO_MILLIS.
 */
public class CBImpressionActivity extends Activity
{
	private String m_location;
	private boolean m_rewarded;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_location = getIntent().getStringExtra(Chartboost.EXTRA_LOCATION);
		m_rewarded = getIntent().getBooleanExtra(Chartboost.EXTRA_REWARDED, false);

		View ad = new View(this);
		ad.setBackgroundColor(m_rewarded ? Color.BLUE : Color.GREEN);
		// Any tap counts as a click. The SDK's ad has its own close button, which this placeholder
		// lacks, so only back closes it.
		ad.setOnClickListener(v -> Leave(true));
		setContentView(ad);

		Chartboost.s_impression = this;
		Chartboost.post(0, d -> {
			if (m_rewarded) d.didDisplayRewardedVideo(m_location); else d.didDisplayInterstitial(m_location);
		});
		if (m_rewarded)
		{
			Chartboost.post(Chartboost.REWARDED_VIDEO_MILLIS, d -> {
				if (Chartboost.s_impression == this && !isFinishing())
				{
					d.didCompleteRewardedVideo(m_location, Chartboost.REWARD);
				}
			});
		}
	}

	/** Ends the impression: a click, or a close, then the dismissal. */
	void Leave(final boolean clicked)
	{
		Chartboost.s_impression = null;
		finish();
		Chartboost.post(0, d -> {
			if (m_rewarded)
			{
				if (clicked) d.didClickRewardedVideo(m_location); else d.didCloseRewardedVideo(m_location);
				d.didDismissRewardedVideo(m_location);
			}
			else
			{
				if (clicked) d.didClickInterstitial(m_location); else d.didCloseInterstitial(m_location);
				d.didDismissInterstitial(m_location);
			}
		});
	}
}

package com.mopub.mobileads;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the MoPub SDK's CustomEventInterstitial (an ad service, not rebuilt here): types
 * only. MoPub makes an adapter from its class name and drives it through these methods.
 */
public abstract class CustomEventInterstitial
{
    /**
     * The SDK's listener also has onLeaveApplication, which this stub leaves out.
     */
    public interface CustomEventInterstitialListener
    {
        void onInterstitialLoaded();

        void onInterstitialFailed(MoPubErrorCode errorCode);

        void onInterstitialShown();

        void onInterstitialClicked();

        void onInterstitialDismissed();
    }

    public abstract void loadInterstitial(Context context, CustomEventInterstitialListener listener,
            Map<String, Object> serverExtras, Map<String, String> localExtras);

    public abstract void showInterstitial();

    public abstract void onInvalidate();
}

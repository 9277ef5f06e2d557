package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK's CBError (an ad service, not rebuilt here).
 */
public final class CBError
{
    public enum CBImpressionError
    {
        /**
         * The SDK's CBImpressionError has more values than these.
         */
        INTERNAL, INTERNET_UNAVAILABLE, NETWORK_FAILURE, NO_AD_FOUND
    }
}

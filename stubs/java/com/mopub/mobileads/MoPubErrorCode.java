package com.mopub.mobileads;

/**
 * Stand-in for the MoPub SDK's MoPubErrorCode (an ad service, not rebuilt here).
 */
public enum MoPubErrorCode
{
    /**
     * The SDK has many more codes.
     */
    NETWORK_NO_FILL, SERVER_ERROR, NETWORK_INVALID_STATE, INTERNAL_ERROR
}

package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt here). It
 * connects to a Google account of the device, the builder's account when one is named, and reports
 * on the main thread after the call returns, as the real client does.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        /**
         * This stub never calls onConnectionSuspended. The real client calls it when its link to
         * Play services drops.
         */
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final Context m_context;
        private final ConnectionCallbacks m_callbacks;
        private final OnConnectionFailedListener m_failedListener;
        private String m_accountName = null;
        private final Set<String> m_apis = new HashSet<String>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
        {
            m_context = context;
            m_callbacks = callbacks;
            m_failedListener = failedListener;
        }

        public Builder addApi(String api)
        {
            m_apis.add(api);
            return this;
        }

        /**
         * The scope is dropped, so no consent is asked. The real builder adds it to what the user
         * must grant.
         */
        public Builder addScope(String scope)
        {
            return this;
        }

        public Builder setAccountName(String accountName)
        {
            m_accountName = accountName;
            return this;
        }

        public GoogleApiClient build()
        {
            return new GoogleApiClient(this);
        }
    }

    private final Builder m_builder;
    private boolean m_connecting = false;
    private String m_connectedAccountName = null;

    private GoogleApiClient(Builder builder)
    {
        m_builder = builder;
    }

    public void connect()
    {
        if (m_connecting || isConnected())
        {
            return;
        }
        m_connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    // A disconnect before this runs cancels the connection.
                    if (!m_connecting)
                    {
                        return;
                    }
                    m_connecting = false;
                    for (Account account : AccountManager.get(m_builder.m_context).getAccountsByType(GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE))
                    {
                        if (m_builder.m_accountName == null || m_builder.m_accountName.equals(account.name))
                        {
                            m_connectedAccountName = account.name;
                            m_builder.m_callbacks.onConnected(null);
                            return;
                        }
                    }
                    m_builder.m_failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                            AccountManager.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE },
                                    null, null, null, null)));
                }
            });
    }

    public void disconnect()
    {
        m_connecting = false;
        m_connectedAccountName = null;
    }

    public boolean isConnected()
    {
        return m_connectedAccountName != null;
    }

    public boolean hasApi(String api)
    {
        return m_builder.m_apis.contains(api);
    }

    /** The account this client is connected to, or null; Games and Plus read it. */
    public String getConnectedAccountName()
    {
        return m_connectedAccountName;
    }
}

package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus API (a sign-in service, not rebuilt here): the current
 * person is made from the connected account.
 */
public final class Plus
{
    public static final String API = "Plus.API";
    public static final People PeopleApi = new People();

    public static class People
    {
        public Person getCurrentPerson(GoogleApiClient client)
        {
            if (!client.hasApi(API))
            {
                throw new IllegalStateException("GoogleApiClient is not configured to use Plus.API");
            }
            String accountName = client.getConnectedAccountName();
            if (accountName == null)
            {
                return null;
            }
            // The display name and id come from the account name here, not from the user's Google+
            // profile.
            return new Person(accountName.split("@")[0], Integer.toUnsignedString(accountName.hashCode()));
        }
    }
}

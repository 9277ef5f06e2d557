/*
 * Person is an interface in Play services but a class here.
 */
package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Person (a sign-in service, not rebuilt here).
 */
public class Person
{
    private final String m_displayName;
    private final String m_id;

    public Person(String displayName, String id)
    {
        m_displayName = displayName;
        m_id = id;
    }

    public String getDisplayName()
    {
        return m_displayName;
    }

    public String getId()
    {
        return m_id;
    }
}

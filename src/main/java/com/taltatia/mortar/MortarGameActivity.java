/*
 * Hosts the game and passes each lifecycle step to GoogleAndroidDelegate and to a static list of
 * listeners. On the way up (start, resume, result) the framework's super call runs first. On the
 * way down (pause, stop, destroy) the listeners hear the event before super runs. Start, stop and
 * results also reach GoogleAndroidDelegate, and it always hears them before the listeners.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltatia.bricknet.GoogleAndroidDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's activity. It hands its lifecycle to GoogleAndroidDelegate and to every registered
 * MortarActivityEventListener.
 */
public class MortarGameActivity extends Activity
{
	/**
	 * Assigned in onCreate and never cleared here, so after a destroy it still refers to the last
	 * activity created.
	 */
	public static MortarGameActivity sActivity = null;

	// Listeners may register or unregister while the events are being forwarded.
	private static final List<MortarActivityEventListener> s_listeners = new CopyOnWriteArrayList<MortarActivityEventListener>();

	public static void RegisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		s_listeners.add(listener);
	}

	public static void UnregisterMortarActivityEventListener(MortarActivityEventListener listener)
	{
		s_listeners.remove(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sActivity = this;
		// The static is set first, so the delegate and anything it calls can already reach the
		// activity through it.
		GoogleAndroidDelegate.onCreate(savedInstanceState, this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		GoogleAndroidDelegate.onStart();
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityStart(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Google is stopped before the listeners, the reverse of onStart, where it starts first.
		GoogleAndroidDelegate.onStop();
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityDestory(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the delegate and then to all listeners, whatever its request code;
		// nothing is filtered here.
		GoogleAndroidDelegate.onActivityResult(requestCode, resultCode, data);
		for (MortarActivityEventListener listener : s_listeners)
		{
			listener.OnMortarActivityResult(this, requestCode, resultCode, data);
		}
	}
}

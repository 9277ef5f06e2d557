/*
 * Defines the callbacks for objects that follow the game activity's lifecycle, each given the
 * activity whose event it reports.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;

/**
 * Receives the lifecycle of MortarGameActivity once registered with
 * MortarGameActivity.RegisterMortarActivityEventListener.
 */
public interface MortarActivityEventListener
{
	void OnMortarActivityStart(Activity activity);

	/**
	 * Called after GoogleAndroidDelegate has handled the same result, and for every request code.
	 */
	void OnMortarActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void OnMortarActivityResume(Activity activity);

	void OnMortarActivityPause(Activity activity);

	void OnMortarActivityStop(Activity activity);

	void OnMortarActivityDestory(Activity activity);
}

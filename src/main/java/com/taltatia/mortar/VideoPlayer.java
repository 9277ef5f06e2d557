package com.taltatia.mortar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

/**
 * Plays a raw video resource full screen. The result is -1 (RESULT_OK) when the video plays to the
 * end or is tapped, and 0 (RESULT_CANCELED) otherwise.
 */
public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, View.OnTouchListener 
{
	private VideoView mVV;
	private boolean mSkippable = false;
	private int mReturnValue = RESULT_CANCELED;

	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
	  super.onCreate( savedInstanceState );

	  setContentView( R.layout.videoplayer );
	  
	  // Extract the bundle, it should contain the file id of the resource, as well as if
	  // the video is skippable.
	  Bundle extras = getIntent().getExtras();
	  // 0 means no video was given; playFileRes then finishes at once.
	  int fileRes = 0;
	  if (extras != null) 
	  {
	    fileRes = extras.getInt("fileRes");
	    mSkippable = extras.getBoolean("skippable");
	  }
	  else
	  {
		  Log.i("Mortar.Example", "VideoPlayer: bundle is null");
	  }
	  mReturnValue = RESULT_CANCELED;

	  mVV = findViewById( R.id.myvideoview );
	  mVV.setOnCompletionListener( this );
	  mVV.setOnTouchListener(this);
	  if( playFileRes(fileRes) )
	  {
		  mVV.start();
	  }
	}
	
	@Override
	protected void onStop()
	{
		Log.i("Mortar.Example", "VideoPlayer: onStop");
		
		super.onStop();
		
		// Leaving the activity ends playback and finishes it, so a backgrounded video returns 0
		// unless it already completed.
		stopPlaying();
	}
	
	@Override
	protected void onPause()
	{
		Log.i("Mortar.Example", "VideoPlayer: onPause");
		
		super.onPause();
		
		stopPlaying();
	}
	
	private boolean playFileRes(int fileRes)
	{
		Log.i("Mortar.Example", "VideoPlayer: playFileRes " + fileRes);

		boolean retVal = false;
		
		// Resource id 0 is never valid.
		if (fileRes == 0)
		{
			stopPlaying();
		}
        else
		{
	        mVV.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + fileRes));
	        retVal = true;
		}
		
		return retVal;
	}
	
	public void stopPlaying()
	{
		Log.i("Mortar.Example", "VideoPlayer: stopPlaying");
		
		mVV.stopPlayback();
		
		setResult(mReturnValue);
		
		finish();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		Log.i("Mortar.Example", "VideoPlayer: onCompletition");
		
		mReturnValue = RESULT_OK;
		setResult(mReturnValue);

		finish();
	}
	
	public void onBackPressed() 
	{
		if( mSkippable )
		{
			// Only correct way to skip it
			super.onBackPressed();
		}
		// else do nothing and keep playing
	}
	
	
    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
    	// A touch on a non-skippable video opens the store page once, at its first event, trying the
    	// market scheme first and then the web page. It finishes with -1 even if neither opens.
    	if ( !mSkippable && event.getAction() == MotionEvent.ACTION_DOWN )
    	{
        	Uri marketLink = Uri.parse("market://details?id=com.example.game");

        	Intent viewIntentTouch = new Intent(Intent.ACTION_VIEW, marketLink);

    	    try
    	    {
    	        startActivity(viewIntentTouch);
    	    } 
	    	catch (ActivityNotFoundException activityNotFoundException)
	    	{
	    		marketLink = Uri.parse("http://play.google.com/store/apps/details?id=com.example.game");
	    		viewIntentTouch = new Intent(Intent.ACTION_VIEW, marketLink);
	    	    try
	    	    {
	    	        startActivity(viewIntentTouch);
	    	    } 
			    catch (ActivityNotFoundException activityNotFoundExceptionTouch)
		    	{
			        // just ignore, nothing else to do;
		    	}
	    	}
    	    
    		mReturnValue = RESULT_OK;
    		setResult(mReturnValue);
    		finish();
    		
    	}
    	// Every touch is consumed, so taps on a skippable video do nothing.
    	return true;
    }

    
}

/*
 * Static helpers that reach the running GameActivity to keep the screen on, check for an active
 * network, compute orientation codes and fetch remote image pixels. Orientation results are cached
 * in one shared int array. getOrientationInfo refreshes that array before returning it, so a
 * caller holding it sees new values after the next call. Image loading is asynchronous:
 * loadImageUrl clears the shared pixel array and starts a DownloadImageTask whose callback later
 * fills it. Until that task finishes, getImagePixels returns null.
 */
package com.belnerex.device;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.haxe.nme.GameActivity;

public class DeviceWrapper 
{
	/**
	 * Screen codes are stored in slot 3 of the orientation array; the value 3 is not used in this
	 * set.
	 */
	private final static int SCREEN_UNKNOWN     = 0;
	private final static int SCREEN_PORTRAIT  	= 1;
	private final static int SCREEN_LANDSCAPE 	= 2;
	private final static int SCREEN_SQUARE		= 4;	
	/**
	 * Device codes are stored in slot 2. calculateOrientationInfo assigns only the portrait and
	 * landscape codes or leaves UNKNOWN, and here LANDSCAPE_LEFT is 4 while LANDSCAPE_RIGHT is 3.
	 */
	private final static int DEVICE_UNKNOWN            = 0;
	private final static int DEVICE_PORTRAIT           = 1;
	private final static int DEVICE_PORTRAIT_UPSIDE_DOWN  = 2;
	private final static int DEVICE_LANDSCAPE_LEFT    = 4;
	private final static int DEVICE_LANDSCAPE_RIGHT   = 3;	
	private final static int DEVICE_FACE_UP           = 5;
	private final static int DEVICE_FACE_DOWN         = 6;	
	private final static int ROTATION_0     = Surface.ROTATION_0;
	private final static int ROTATION_90    = Surface.ROTATION_90;
	private final static int ROTATION_180   = Surface.ROTATION_180;
	private final static int ROTATION_270   = Surface.ROTATION_270;
	/**
	 * Allocated on first calculation and then reused, so every caller shares the same array.
	 */
	private static int[] orientationInfo = null;
	/**
	 * Written by the download callback and reset to null by clearImagePixels.
	 */
	private static int[] imagePixels = null;
	
	public static void requestWakeLock() 
	{
	    // Window flags are changed on the UI thread, so this call returns before the flag is
	    // actually set.
	    GameActivity.getInstance().runOnUiThread(new Runnable() 
	    {
	        public void run() 
	        {
	            GameActivity.getInstance().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        }
	    });	    
	}
	
	public static boolean isInternetConnected() 
	{
		ConnectivityManager cm = (ConnectivityManager)GameActivity.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// True whenever any active network is reported; it does not test whether a host can be
		// reached.
		return(cm.getActiveNetworkInfo()!=null);
	}	
	
	public static void calculateOrientationInfo()
	{
		Display display = GameActivity.getInstance().getWindow().getWindowManager().getDefaultDisplay();
		
		int rotation = display.getOrientation();
		int screenOrientation = GameActivity.getInstance().getResources().getConfiguration().orientation;
		
		int screenRotation = SCREEN_UNKNOWN;
		int deviceRotation = DEVICE_UNKNOWN;
		
		// Example: a portrait configuration with ROTATION_90 gives screen SQUARE and device
		// PORTRAIT_UPSIDE_DOWN. Configurations other than portrait or landscape leave both codes
		// UNKNOWN.
		switch(screenOrientation)
		{
			case Configuration.ORIENTATION_PORTRAIT :
				if(rotation == ROTATION_0 || rotation == ROTATION_180) screenRotation = SCREEN_PORTRAIT;
				else if(rotation == ROTATION_90 || rotation == ROTATION_270) screenRotation = SCREEN_SQUARE;
				
				if(rotation == ROTATION_0 || rotation == ROTATION_270) deviceRotation = DEVICE_PORTRAIT;
				else if(rotation == ROTATION_90 || rotation == ROTATION_180) deviceRotation = DEVICE_PORTRAIT_UPSIDE_DOWN;
				break;
				
			// Example: a landscape configuration with ROTATION_0 gives screen SQUARE and device
			// LANDSCAPE_LEFT.
			case Configuration.ORIENTATION_LANDSCAPE :
				if(rotation == ROTATION_0 || rotation == ROTATION_180) screenRotation = SCREEN_SQUARE;
				else if(rotation == ROTATION_90 || rotation == ROTATION_270) screenRotation = SCREEN_PORTRAIT;
				
				if(rotation == ROTATION_0 || rotation == ROTATION_270) deviceRotation = DEVICE_LANDSCAPE_LEFT;
				else if(rotation == ROTATION_90 || rotation == ROTATION_180) deviceRotation = DEVICE_LANDSCAPE_RIGHT;
				break;
		}
		
		// Layout: [0] raw rotation, [1] configuration orientation, [2] device code, [3] screen
		// code.
		if(orientationInfo == null) orientationInfo = new int[4];
		
		orientationInfo[0] = rotation;
		orientationInfo[1] = screenOrientation;
		orientationInfo[2] = deviceRotation;
		orientationInfo[3] = screenRotation;
	}
	
	public static int[] getOrientationInfo() 
	{
		// The values are recomputed on every call so the returned array reflects the current
		// display.
		calculateOrientationInfo();
		return orientationInfo;
	}
	
	public static void clearImagePixels()
	{
		imagePixels = null;
	}
	
	public static int[] getImagePixels()
	{
		return imagePixels;
	}	
	
	public static void loadImageUrl(String p_url)
	{
		// Clearing first lets callers tell a pending download (null) from a finished one (an
		// array, which is empty on failure).
		clearImagePixels();
		DownloadImageTask task = new DownloadImageTask(new Handler.Callback() 
    	{				
			@Override
			public boolean handleMessage(Message p_msg) 
			{
				// Runs on the main thread through onPostExecute; if several loads overlap,
				// whichever finishes last sets the field.
				imagePixels = (int[]) p_msg.obj;
				return true;
			}
		});
		task.execute(p_url);
	}
}

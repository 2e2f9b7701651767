/*
 * Background download that turns an image URL into a flat pixel array and hands it to a callback
 * on the main thread. doInBackground first opens the URL with redirects followed to learn the
 * final address, then reopens that address and decodes the stream as a bitmap. onPostExecute wraps
 * the result in a Message for the callback.
 */
package com.belnerex.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, int[]> {
	
	Handler.Callback callback;
	
	public DownloadImageTask(Handler.Callback p_callback)
	{
		super();
		callback = p_callback;
	}
	
    protected int[] doInBackground(String... p_args) 
    {
        String url = p_args[0];        
        try
        {
            // Failures in this first pass are ignored, and the original URL is kept for the decode
            // attempt.
            HttpURLConnection con =(HttpURLConnection) ( new URL(url).openConnection());
            con.setInstanceFollowRedirects(true);
            con.connect();            
            InputStream is = con.getInputStream();
            is.close();            
            // Replaces the URL with the address reached after any redirects.
            url = con.getURL().toString();
        } catch(Exception e) {}        
        
        Bitmap bitmap = null;
        try 
        {
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } 
        catch (Exception e) 
        {
        	Log.e("Error", String.valueOf(e.getMessage()));
        	e.printStackTrace();
        	// Fetch or decode failures return an empty array rather than null, so the receiver
        	// still gets a finished result.
        	return new int[0];
        }
        
        if (bitmap == null)
        {
        	return new int[0];
        }
        
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        // Layout: width, height, then rows starting at index 2. For example, a 3x2 bitmap gives 8
        // ints.
        int[] pixels = new int[w*h+2];
        pixels[0] = w;
        pixels[1] = h;
        bitmap.getPixels(pixels, 2, w, 0, 0, w, h);
        
        return pixels;
    }
    
    protected void onPostExecute(int[] p_result) 
    {
    	Message msg = new Message();
    	msg.obj = p_result;
    	callback.handleMessage(msg);
    }
}

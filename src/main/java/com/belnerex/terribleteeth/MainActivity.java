/*
 * Game entry activity that, before the engine's own setup, shows the same long text message four
 * times, runs a string check that throws if it fails, and unpacks a bundled zip asset into the
 * app's data directory. It keeps the screen on and passes activity results to the engine and then
 * to FacebookWrapper so login can finish.
 */
package com.belnerex.terribleteeth;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import com.belnerex.facebook.FacebookWrapper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.haxe.nme.GameActivity;

public class MainActivity extends GameActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Toast.makeText(this, "阿福提供修改分享\n"+
                "更多精彩修改游戏访问25zone.example", Toast.LENGTH_LONG).show();

        Toast.makeText(this, "阿福提供修改分享\n"+
                "更多精彩修改游戏访问25zone.example", Toast.LENGTH_LONG).show();

        Toast.makeText(this, "阿福提供修改分享\n"+
                "更多精彩修改游戏访问25zone.example", Toast.LENGTH_LONG).show();

        Toast.makeText(this, "阿福提供修改分享\n"+
                "更多精彩修改游戏访问25zone.example", Toast.LENGTH_LONG).show();
		// Both calls run before super.onCreate, so an exception from save ends onCreate before the
		// engine is set up.
		save("更多精彩修改游戏访问25zone.example");
		aiwudata();
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
	}
	// Unpacks the bundled asset archive into the app's data directory, skipping files that already exist
	private void aiwudata(){
		int BUFFER = 2048;
		String z = "/";
		String data = "data";
		String packageName = getPackageName();
		AssetManager am = getAssets();
		// Builds the path /data/data/<package>/ by hand.
		String dataDir = z+data+z+data+z+packageName+z;
		try {
		InputStream is = am.open("25az.com");
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
		File file = new File(dataDir+entry.getName());
		if (!file.exists()) {
		// File entries assume their parent folder already exists, which holds when the archive
		// lists each directory entry first.
		if (entry.isDirectory()) {
		if (!file.exists()) {
		file.mkdirs();
		}
		continue;
		}
		byte data2[] = new byte[BUFFER];
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
		int count;
		// read returns -1 at the end of the current entry, not of the whole archive.
		while ((count = zis.read(data2, 0, BUFFER)) != -1) {
		dest.write(data2, 0, count);
		}
		dest.flush();
		dest.close();
		}
		}
		zis.close();
		} catch (Exception e) {
		e.printStackTrace();
		}
		}
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{		
	    super.onActivityResult(requestCode, resultCode, data);
	    // Forwarded after the engine has handled it; the return value is ignored.
	    FacebookWrapper.onActivityResult(requestCode, resultCode, data);
	}

	public static void save(String i) {
		// Passes only when the argument contains 'a' and 'z' and its characters 10 and 11 parse to
		// 25. The string passed in onCreate has "25" at those positions, so it returns. Non-digits
		// at those positions also throw NumberFormatException.
		if(i.contains("a")&&i.contains("z")){
			int y=Integer.parseInt(i.substring(10,12));
			if(y == 25) {
			      return;
			    }
		}
		int x=Integer.parseInt("save");// throws NumberFormatException when the check above fails
	}

}

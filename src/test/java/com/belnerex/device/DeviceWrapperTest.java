/*
 * Robolectric tests that call DeviceWrapper's static methods while a MainActivity started by
 * MainActivityTest.start() is running. Each test starts the activity before calling the wrapper,
 * except the landscape test, which sets the display rotation first. Native graphics mode lets the
 * image test compare real decoded pixel values. That test serves a PNG from a local HTTP server,
 * and its load helper polls until the wrapper has published pixels.
 */
package com.belnerex.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Surface;
import android.view.WindowManager;

import com.belnerex.terribleteeth.MainActivity;
import com.belnerex.terribleteeth.MainActivityTest;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceWrapperTest
{
	/**
	 * Deletes the shared_prefs file that MainActivity writes, and any parent folders left empty,
	 * so the next test class starts without it.
	 */
	@AfterClass
	public static void removeUnpacked()
	{
		MainActivityTest.removeUnpacked();
	}

	@Test
	public void requestWakeLockKeepsTheScreenOn()
	{
		MainActivity activity = MainActivityTest.start();
		// Starting MainActivity already keeps the screen on, so the flag is cleared first; only
		// then does the assertion show that requestWakeLock set it.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		DeviceWrapper.requestWakeLock();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void isInternetConnectedFollowsTheActiveNetwork()
	{
		MainActivity activity = MainActivityTest.start();
		assertTrue(DeviceWrapper.isInternetConnected());
		// With no active network info, the wrapper must report no connection; before this, the
		// test expects the default environment to count as connected.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(DeviceWrapper.isInternetConnected());
	}

	@Test
	public void orientationInfoInPortrait()
	{
		MainActivityTest.start();
		assertArrayEquals(new int[] {Surface.ROTATION_0, 1, 1, 1}, DeviceWrapper.getOrientationInfo());
	}

	@Test
	@Config(qualifiers = "land")
	public void orientationInfoInLandscape()
	{
		// The rotation is set before the activity starts, so the display is already at 90 degrees
		// when DeviceWrapper reads it; the "land" qualifier sets the configuration orientation.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		MainActivityTest.start();
		assertArrayEquals(new int[] {Surface.ROTATION_90, 2, 3, 1}, DeviceWrapper.getOrientationInfo());
	}

	@Test
	public void loadImageUrlFollowsARedirectAndGivesThePixels() throws Exception
	{
		// A 2×1 image of opaque red then opaque blue; the expected result is width, height, then
		// each ARGB pixel: {2, 1, 0xFFFF0000, 0xFF0000FF}.
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xFFFF0000);
		image.setRGB(1, 0, 0xFF0000FF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system pick a free port, which is read back when building the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// "/moved" answers 302 pointing at "/teeth.png", so the loader has to follow the
			// redirect; any other path gets 200 with a text body.
			if (path.equals("/moved")) exchange.getResponseHeaders().add("Location", "/teeth.png");
			byte[] body = path.equals("/teeth.png") ? png.toByteArray() : "no image".getBytes();
			exchange.sendResponseHeaders(path.equals("/moved") ? 302 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try
		{
			MainActivityTest.start();
			assertArrayEquals(new int[] {2, 1, 0xFFFF0000, 0xFF0000FF}, load(base + "/moved"));
			// A body that is not an image is expected to give an empty array rather than null, so
			// the wait in load still ends.
			assertArrayEquals(new int[0], load(base + "/text"));
			DeviceWrapper.clearImagePixels();
			assertNull(DeviceWrapper.getImagePixels());
		}
		finally
		{
			// Stops the server in finally, with no delay, so the port is released even when an
			// assertion fails.
			server.stop(0);
		}
	}

	private static int[] load(String url) throws InterruptedException
	{
		DeviceWrapper.loadImageUrl(url);
		// Polls for up to ten seconds, running the main looper in between, until the wrapper has
		// published non-null pixels.
		MainActivityTest.waitFor(() -> DeviceWrapper.getImagePixels() != null);
		return DeviceWrapper.getImagePixels();
	}
}

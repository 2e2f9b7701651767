package com.belnerex.terribleteeth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static final File unpacked = new File("/data/data/com.belnerex.terribleteeth/shared_prefs/game.xml");

	/** Launches MainActivity as Android does; the other tests call the game's static methods while it runs. */
	public static MainActivity start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the answers of background work have come, or ten seconds have passed. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Removes what MainActivity unpacked, and the folders above it that are left empty. */
	@AfterClass
	public static void removeUnpacked()
	{
		for (File file = unpacked; file != null; file = file.getParentFile()) file.delete();
	}

	@Test
	public void startShowsNoticesUnpacksKeepingFilesAndKeepsScreenOn() throws Exception
	{
		MainActivity activity = start();
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(Files.readString(unpacked.toPath()).contains("<map />"));

		Files.writeString(unpacked.toPath(), "kept");
		start();
		assertEquals("kept", Files.readString(unpacked.toPath()));
	}

	@Test
	public void saveThrowsForAStringThatFailsItsCheck()
	{
		assertThrows(NumberFormatException.class, () -> MainActivity.save("no mark here"));
	}
}

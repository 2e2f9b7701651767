package com.belnerex.terribleteeth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final File prefs = new File("/data/data/com.belnerex.terribleteeth/shared_prefs");
	private final File unpacked = new File(prefs, "game.xml");

	@After
	public void removeUnpacked()
	{
		unpacked.delete();
		prefs.delete();
	}

	@Test
	public void startShowsNoticesUnpacksKeepingFilesAndKeepsScreenOn() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(Files.readString(unpacked.toPath()).contains("<map />"));

		Files.writeString(unpacked.toPath(), "kept");
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("kept", Files.readString(unpacked.toPath()));
	}

	@Test
	public void saveThrowsForAStringThatFailsItsCheck()
	{
		assertThrows(NumberFormatException.class, () -> MainActivity.save("no mark here"));
	}
}

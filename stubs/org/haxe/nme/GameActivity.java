// Stand-in for the NME engine's Activity (the engine is not part of this project):
// only what the project calls. getInstance() returns the running activity.
package org.haxe.nme;

import android.app.Activity;
import android.os.Bundle;

public class GameActivity extends Activity
{
	private static GameActivity activity;

	public static GameActivity getInstance()
	{
		return activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = this;
	}
}

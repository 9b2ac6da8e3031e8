/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not part of this project):
 * keeps the context for getContext() and shows the engine's view. The engine's native
 * library "game" is not here; under Robolectric System.loadLibrary is a no-op.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new Cocos2dxGLSurfaceView(this));
	}

	public static Context getContext() {
		return sContext;
	}

	protected void resumeGame() {
		// the engine would restart its renderer here; the stand-in has none
	}
}

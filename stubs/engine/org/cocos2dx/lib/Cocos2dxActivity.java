package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine is not part of this project). It gives
 * AppActivity the two members it calls; there is no GL thread here, so GL work runs at once on the
 * calling thread.
 */
public class Cocos2dxActivity extends Activity {

	public Context getContext() {
		return this;
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}

/*
 * Application subclass that adds nothing to the platform Application.
 */
package com.quavotia.sdk;

import android.app.Application;

public class SDKApplication extends Application {
	
}

package org.cocos2dx.lua;

import java.util.ArrayList;
import java.util.List;

import cn.uc.gamesdk.UCGameSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the engine's native side of AppActivity (the cocos2d-x library is not part of this
 * project): a Robolectric shadow, named in robolectric.properties, so every Robolectric run has it.
 * Landscape answers true and debug false unless a test sets otherwise; each other native prints
 * one line with its name and the data it received, and keeps it in calls. Tests call reset before
 * each run; it also forgets the UC SDK stand-in's session and answers.
 */
@Implements(AppActivity.class)
public class ShadowAppActivity extends ShadowActivity {

	public static boolean landscape = true;
	public static boolean debug = false;
	public static final List<String> calls = new ArrayList<String>();

	public static void reset() {
		landscape = true;
		debug = false;
		calls.clear();
		UCGameSDK.reset();
	}

	private static void call(String name, String data) {
		String line = name + " " + data;
		System.out.println(line);
		calls.add(line);
	}

	@Implementation
	protected static boolean nativeIsLandScape() {
		return landscape;
	}

	@Implementation
	protected static boolean nativeIsDebug() {
		return debug;
	}

	@Implementation
	protected static void nativeRelogin(String data) {
		call("nativeRelogin", data);
	}

	@Implementation
	protected static void nativeOnPause() {
		call("nativeOnPause", "");
	}

	@Implementation
	protected static void nativeOnResume() {
		call("nativeOnResume", "");
	}

	@Implementation
	protected static void nativeFastLogin(String data) {
		call("nativeFastLogin", data);
	}

	@Implementation
	protected static void nativeLogin(String data) {
		call("nativeLogin", data);
	}

	@Implementation
	protected static void nativePay(String data) {
		call("nativePay", data);
	}

	@Implementation
	protected static void nativeBindAccount(String data) {
		call("nativeBindAccount", data);
	}

	@Implementation
	protected static void nativeLogout(String data) {
		call("nativeLogout", data);
	}

	@Implementation
	protected static void nativeChangeAccount(String data) {
		call("nativeChangeAccount", data);
	}

	@Implementation
	protected static void nativeIMEInput(String data) {
		call("nativeIMEInput", data);
	}
}

package com.quavotia.monga.uc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}

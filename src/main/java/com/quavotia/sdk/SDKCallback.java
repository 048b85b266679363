/*
 * Receives results from SDKCall: init and exit as booleans, and login, logout and pay as JSON
 * strings, plus requests to create, show, hide and destroy the float button.
 */
package com.quavotia.sdk;

public interface SDKCallback {
	void sdkInit(Boolean sdkCode);
	void sdkExit(Boolean sdkCode);
	void sdkFastLogin(String token);
	void sdkLogin(String str);
	void sdkBindAccount(String str);
	void sdkLogout(String jsonStr);
	void sdkPay(String jsonStr);
	void sdkChangeAccount(String jsonStr);
	void sdkRelogin(String jsonStr);
	void sdkRestartApp();
	void callCreatFloatButton(String data);
	void callShowFloatButton();
	void callHideFloatButton();
	void callDestoryFloatButton();
}

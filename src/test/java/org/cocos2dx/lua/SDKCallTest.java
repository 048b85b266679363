/*
 * Drives AppActivity's SDK bridge against the UCGameSDK test fake, whose static answer fields set
 * how init, pay and exit respond. What reaches the game is read from ShadowAppActivity.calls,
 * where each entry is a native method name, a space and its argument; toasts and the fake's fields
 * show the rest. One test uses SDKCall alone with a proxy callback that records what it is told,
 * and one holds GL work to run it later.
 */
package org.cocos2dx.lua;

import static org.cocos2dx.lua.AppActivityTest.idle;
import static org.cocos2dx.lua.AppActivityTest.start;
import static org.junit.Assert.*;

import android.view.View;

import cn.uc.gamesdk.UCGameSDK;

import com.quavotia.monga.uc.R;
import com.quavotia.sdk.JsonData;
import com.quavotia.sdk.SDKCall;
import com.quavotia.sdk.SDKCallback;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SDKCallTest {

	@Before
	public void reset() {
		ShadowAppActivity.reset();
	}

	/**
	 * Searches from the newest entry, so a method called several times gives its latest argument;
	 * it returns null if the method was never called.
	 */
	static String lastCall(String name) {
		for (int i = ShadowAppActivity.calls.size() - 1; i >= 0; i--) {
			if (ShadowAppActivity.calls.get(i).startsWith(name + " ")) {
				return ShadowAppActivity.calls.get(i).substring(name.length() + 1);
			}
		}
		return null;
	}

	@Test
	public void loginWaitsForInitAndRetriesAfterFailure() throws Exception {
		// With this init answer, login only shows the init_waiting toast. A failing init then
		// shows init_failed.
		UCGameSDK.initAnswer = 5;
		AppActivity activity = start(null).get();
		activity.sdkLogin();
		idle();
		assertEquals(activity.getString(R.string.quavotia_sdk_init_waiting), ShadowToast.getTextOfLatestToast());
		UCGameSDK.initAnswer = -100;
		activity.sdkInit();
		assertEquals(activity.getString(R.string.quavotia_sdk_init_failed), ShadowToast.getTextOfLatestToast());
		UCGameSDK.initAnswer = 0;
		// The first login after the failed init shows a third toast and does not log in yet; only
		// the next login reports success, with the SDK's sid as the token, and creates and shows
		// the float button.
		activity.sdkLogin();
		idle();
		assertEquals(3, ShadowToast.shownToastCount());
		assertNull(lastCall("nativeLogin"));
		activity.sdkLogin();
		idle();
		JSONObject login = new JSONObject(lastCall("nativeLogin"));
		assertEquals("success", login.getString("state"));
		assertEquals(UCGameSDK.defaultSDK().getSid(), login.getString("token"));
		assertTrue(UCGameSDK.defaultSDK().floatButtonCreated);
		assertTrue(UCGameSDK.defaultSDK().floatButtonVisible);
	}

	/** AppActivity whose GL thread has not run yet: GL work waits in held. */
	public static class HeldGLActivity extends AppActivity {
		/**
		 * The test runs these in call order after both pays have returned, which shows each
		 * callback still has its own order and not the last one.
		 */
		final List<Runnable> held = new ArrayList<Runnable>();

		@Override
		public void runOnGLThread(Runnable runnable) {
			held.add(runnable);
		}
	}

	@Test
	public void callbacksBeforeTheGLThreadRunsKeepTheirData() {
		HeldGLActivity activity = Robolectric.buildActivity(HeldGLActivity.class).setup().get();
		activity.sdkPay("{\"order\":\"A1\"}");
		activity.sdkPay("{\"order\":\"A2\"}");
		idle();
		for (Runnable runnable : activity.held) {
			runnable.run();
		}
		int size = ShadowAppActivity.calls.size();
		assertEquals(Arrays.asList("nativePay {\"state\":\"failed\",\"order\":\"A1\"}",
				"nativePay {\"state\":\"failed\",\"order\":\"A2\"}"), ShadowAppActivity.calls.subList(size - 2, size));
	}

	@Test
	public void failureReportAfterSuccessChangesNothing() {
		AppActivity activity = start(null).get();
		// Once start-up has succeeded, a later init call with a non-success answer shows no toast,
		// and login still reaches nativeLogin.
		UCGameSDK.initAnswer = 5;
		activity.sdkInit();
		activity.sdkLogin();
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		UCGameSDK.initAnswer = 0;
		activity.sdkInit();
		activity.sdkLogin();
		idle();
		assertNotNull(lastCall("nativeLogin"));
	}

	/** SDKCall on its own, with a callback that records what it is told. */
	static List<String> told = new ArrayList<String>();

	static SDKCall recordingCall() {
		told.clear();
		SDKCallback callback = (SDKCallback) Proxy.newProxyInstance(SDKCallback.class.getClassLoader(),
				new Class<?>[] {SDKCallback.class}, (proxy, method, args) -> {
					// Records the method name, plus the first argument when there is one, for
					// example "sdkInit false".
					told.add(method.getName() + (args == null ? "" : " " + args[0]));
					return null;
				});
		// Java evaluates the arguments left to right, so start has set AppActivity.mInstance by
		// the time it is read.
		return new SDKCall(start(null).get(), AppActivity.mInstance, callback);
	}

	@Test
	public void uninitialisedSdkCodesReportInitFailureOrInitAgain() {
		SDKCall call = recordingCall();
		UCGameSDK.reset();
		call.login();
		// After the fake is reset, login reports sdkInit false while pay reports sdkInit true.
		assertEquals("[sdkInit false]", told.toString());
		call.init();
		told.clear();
		UCGameSDK.reset();
		call.pay("{\"order\":\"A9\"}");
		assertEquals("[sdkInit true]", told.toString());
	}

	@Test
	public void logoutHidesOverlaysAndReportsState() throws Exception {
		AppActivity activity = start(null).get();
		activity.sdkLogin();
		activity.openQuavotiaIME("abc", 8, true);
		activity.openQuavotiaWeb("http://127.0.0.1/", "{\"x\":0,\"y\":0,\"w\":10,\"h\":10}");
		idle();
		activity.sdkLogout("{}");
		idle();
		// A successful logout destroys the float button and hides both overlays. A second logout
		// without a login in between reports failed.
		assertEquals("{\"state\":\"success\"}", lastCall("nativeLogout"));
		assertFalse(UCGameSDK.defaultSDK().floatButtonCreated);
		assertEquals(View.GONE, AppActivityTest.overlay(activity, 0).getVisibility());
		assertEquals(View.GONE, AppActivityTest.overlay(activity, 1).getVisibility());
		activity.sdkLogout("{}");
		idle();
		assertEquals("{\"state\":\"failed\"}", lastCall("nativeLogout"));
	}

	@Test
	public void payFillsPaymentAndReportsResult() throws Exception {
		AppActivity activity = start(null).get();
		activity.sdkPay("{\"order\":\"A1\",\"playerID\":\"p1\",\"playerName\":\"Hero\",\"playerLevel\":12,"
				+ "\"notifyUrl\":\"http://127.0.0.1/n\",\"productPrice\":6}");
		idle();
		// Payment fields are filled from the pay JSON. Missing fields become empty strings or 0,
		// and the fake's default pay answer gives the failed toast and state.
		assertEquals("PaymentInfo{customInfo=A1, serverId=0, roleId=p1, roleName=Hero, grade=12, "
				+ "notifyUrl=http://127.0.0.1/n, amount=6.0}", UCGameSDK.defaultSDK().payment.toString());
		assertEquals(activity.getString(R.string.sdk_pay_result_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("{\"state\":\"failed\",\"order\":\"A1\"}", lastCall("nativePay"));
		UCGameSDK.payAnswer = 0;
		activity.sdkPay("{\"order\":\"A2\"}");
		idle();
		assertEquals("PaymentInfo{customInfo=A2, serverId=0, roleId=, roleName=, grade=0, notifyUrl=, amount=0.0}",
				UCGameSDK.defaultSDK().payment.toString());
		assertEquals(activity.getString(R.string.sdk_pay_result_success), ShadowToast.getTextOfLatestToast());
		assertEquals("{\"state\":\"success\",\"order\":\"A2\"}", lastCall("nativePay"));
	}

	@Test
	public void loginDataReachesZoneAndRoleData() throws Exception {
		AppActivity activity = start(null).get();
		activity.sdkLoginData("{\"serverName\":\"S1\",\"serverID\":3,\"playerID\":\"p1\",\"playerName\":\"Hero\",\"playerLevel\":12}");
		assertEquals("S1, p1, Hero", UCGameSDK.defaultSDK().zone);
		assertEquals("loginGameRole", UCGameSDK.defaultSDK().extendType);
		// roleLevel is passed as the string "12" while zoneId stays the number 3.
		assertEquals("{\"roleId\":\"p1\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneId\":3,\"zoneName\":\"S1\"}",
				UCGameSDK.defaultSDK().extendData.toString());
	}

	@Test
	public void floatButtonHidesAndIsDestroyed() {
		AppActivity activity = start(null).get();
		activity.sdkLogin();
		idle();
		activity.hideFloatButton();
		idle();
		assertTrue(UCGameSDK.defaultSDK().floatButtonCreated);
		assertFalse(UCGameSDK.defaultSDK().floatButtonVisible);
		activity.destoryFloatButton();
		idle();
		assertFalse(UCGameSDK.defaultSDK().floatButtonCreated);
	}

	@Test
	public void callsUcDoesNotOfferDoNothing() {
		AppActivity activity = start(null).get();
		int calls = ShadowAppActivity.calls.size();
		activity.sdkFastLogin();
		activity.sdkBindAccount("{}");
		activity.sdkUserCenter("{}");
		activity.sdkChangeAccount("{}");
		activity.sdkRegisterData("{}");
		activity.sdkLevelupData("{}");
		activity.sdkShareData("{}");
		activity.sdkExtraData("{}");
		idle();
		// None of these calls reaches the native side or shows a toast.
		assertEquals(calls, ShadowAppActivity.calls.size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void jsonDataReadsLeniently() {
		JsonData data = new JsonData("{\"serverID\":\"7\",\"playerLevel\":7.9,\"serverName\":12,\"productPrice\":\"6\",\"playerVIP\":\"x\"}");
		// A numeric string "7" reads as 7, 7.9 is cut to 7, the number 12 reads as the string
		// "12", "x" falls back to 0, and a missing order reads as an empty string.
		assertEquals(7, data.getServerID());
		assertEquals(7, data.getPlayerLevel());
		assertEquals("12", data.getServerName());
		assertEquals(6.0, data.getProductPrice(), 0);
		assertEquals(0, data.getPlayerVIP());
		assertEquals("", data.getOrder());
		try {
			// Text that is not JSON fails only when a getter is called, with a
			// NullPointerException.
			new JsonData("not json").getOrder();
			fail();
		} catch (NullPointerException expected) {
		}
	}
}

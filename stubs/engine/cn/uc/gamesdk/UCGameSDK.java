package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the UC game SDK (a sign-in and billing service, not rebuilt here). It answers each
 * call at once through its listener with the status codes SDKCall reads, keeps what it was given,
 * and prints one line a call. Init answers 0, exit -702 and pay -2 (unpaid); only a test's own
 * call sets initAnswer, exitAnswer or payAnswer otherwise.
 */
public class UCGameSDK {

	public static int initAnswer = 0;
	public static int exitAnswer = -702;
	public static int payAnswer = -2;

	private static UCGameSDK sdk = null;

	private boolean inited = false;
	private String sid = null;
	private UCCallbackListener<String> logoutListener = null;

	public boolean floatButtonCreated = false;
	public boolean floatButtonVisible = false;
	public PaymentInfo payment = null;
	public String zone = null;
	public String extendType = null;
	public JSONObject extendData = null;

	public static UCGameSDK defaultSDK() {
		if (sdk == null) {
			sdk = new UCGameSDK();
		}
		return sdk;
	}

	/** Forgets the session and the answers a test set; the Robolectric host calls it after each run. */
	public static void reset() {
		sdk = null;
		initAnswer = 0;
		exitAnswer = -702;
		payAnswer = -2;
	}

	private static int answer(String call, Object received, int code) {
		System.out.println("UCGameSDK." + call + "(" + received + ") -> " + code);
		return code;
	}

	private static void check(Object listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void setOrientation(UCOrientation orientation) {
		answer("setOrientation", orientation, 0);
	}

	public void setLoginUISwitch(UCLoginFaceType faceType) {
		answer("setLoginUISwitch", faceType, 0);
	}

	public void initSDK(Activity activity, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		inited = initAnswer == 0;
		listener.callback(answer("initSDK", logLevel + ", " + debugMode + ", " + info, initAnswer), "init");
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		logoutListener = listener;
		answer("setLogoutNotifyListener", "listener", 0);
	}

	public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		if (!inited) {
			listener.callback(answer("login", "", -10), "not initialised");
			return;
		}
		sid = UUID.randomUUID().toString();
		listener.callback(answer("login", "", 0), "sid=" + sid);
	}

	public String getSid() {
		answer("getSid", "", 0);
		return sid;
	}

	public void logout() throws UCCallbackListenerNullException {
		check(logoutListener);
		if (!inited) {
			logoutListener.callback(answer("logout", "", -10), "not initialised");
		} else if (sid != null) {
			sid = null;
			logoutListener.callback(answer("logout", "", 0), "logged out");
		} else {
			logoutListener.callback(answer("logout", "", -2), "nobody logged in");
		}
	}

	public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		payment = info;
		int code = answer("pay", info, inited ? payAnswer : -10);
		listener.callback(code, code == 0 ? new OrderInfo() : null);
	}

	public void exitSDK(Activity activity, UCCallbackListener<String> listener) {
		listener.callback(answer("exitSDK", "", exitAnswer), "exit");
	}

	public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCFloatButtonCreateException {
		check(listener);
		if (sid == null) {
			answer("createFloatButton", "", -1);
			throw new UCFloatButtonCreateException();
		}
		floatButtonCreated = true;
		listener.callback(answer("createFloatButton", "", 0), "created");
	}

	public void showFloatButton(Activity activity, double x, double y, boolean visible)
			throws UCCallbackListenerNullException {
		floatButtonVisible = floatButtonCreated && visible;
		answer("showFloatButton", x + ", " + y + ", " + visible, floatButtonCreated ? 0 : -1);
	}

	public void destoryFloatButton(Activity activity) {
		floatButtonCreated = false;
		floatButtonVisible = false;
		answer("destoryFloatButton", "", 0);
	}

	public void notifyZone(String zoneName, String roleId, String roleName) {
		zone = zoneName + ", " + roleId + ", " + roleName;
		answer("notifyZone", zone, 0);
	}

	public void submitExtendData(String type, JSONObject data) {
		extendType = type;
		extendData = data;
		answer("submitExtendData", type + ", " + data, 0);
	}
}

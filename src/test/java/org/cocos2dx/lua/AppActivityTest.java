/*
 * Checks AppActivity under Robolectric: start-up from the manifest, the three overlays it adds to
 * the content frame, the input box and its length filter, back-key exit by channel, the clipboard,
 * view and install intents, device and memory data, and lifecycle calls into the native side.
 * start() is also used by the other test classes. Native calls are recorded by ShadowAppActivity
 * in its static calls list, one entry per call as name, space and argument, and its static state
 * is reset before each test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.SpannedString;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.uc.gamesdk.UCGameSDK;

import com.quavotia.monga.uc.R;
import com.quavotia.view.DialogExit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	static final String PKG = "com.quavotia.monga.uc";

	@Before
	public void reset() {
		// calls and landscape are static fields, so they carry over from one test to the next
		// unless they are reset here.
		ShadowAppActivity.reset();
	}

	/** Starts AppActivity as the README's start does, with the channel meta-data given (null keeps the manifest's). */
	static ActivityController<AppActivity> start(String channel) {
		// AppActivity and the push services work with files in this directory, such as Message.txt
		// and notify.txt, and getDataPath falls back to it, so it must exist before setup.
		new File("/data/data/" + PKG).mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// Granted up front so the activity can read the device id through TelephonyManager during
		// start-up.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		if (channel != null) {
			// Changing the installed package's meta-data before setup switches the channel the
			// activity reads at start; with null the manifest's 1001003001_ADUC stays in place.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PKG).applicationInfo.metaData
					.putString("SHENLAICHANNEL", channel);
		}
		// setup() takes the activity through create, start and resume and makes it visible, as a
		// real launch would.
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View overlay(AppActivity activity, int index) {
		// The tests rely on the content frame's child order: 0 is the web view, 1 is the input box
		// and 2 is the channel logo.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
	}

	@Test
	public void startReadsManifestAndPlacesOverlays() throws Exception {
		AppActivity activity = start(null).get();
		JSONObject data = new JSONObject(AppActivity.getPackageData());
		assertEquals("1001003001_ADUC", data.getString("channel"));
		assertEquals(1, data.getInt("versionCode"));
		assertEquals("1.0", data.getString("versionName"));
		assertEquals(PKG, data.getString("packageName"));
		assertEquals(1, data.getInt("loginByUserCenter"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(0, ShadowToast.shownToastCount());
		// Both the web view and the input box start hidden, so nothing covers the game until it
		// asks for them.
		assertTrue(overlay(activity, 0) instanceof QuavotiaWebView);
		assertEquals(View.GONE, overlay(activity, 0).getVisibility());
		assertEquals(View.GONE, overlay(activity, 1).getVisibility());
		ImageView logo = (ImageView) overlay(activity, 2);
		assertEquals(R.drawable.channel_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// The logo is still visible at 1.9 s and gone at 2.1 s, which pins its hide delay between
		// those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(View.VISIBLE, logo.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, logo.getVisibility());
	}

	@Test
	public void portraitEngineAndConfigurationChange() {
		// With the engine reporting portrait, the activity requests sensor portrait. Flipping the
		// flag and sending a configuration change shows that the orientation is chosen again on
		// each change, not only at create.
		ShadowAppActivity.landscape = false;
		AppActivity activity = start(null).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
		ShadowAppActivity.landscape = true;
		activity.onConfigurationChanged(new Configuration());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
	}

	@Test
	public void webViewOpensAtRectangleAndCloses() {
		AppActivity activity = start(null).get();
		QuavotiaWebView web = (QuavotiaWebView) overlay(activity, 0);
		// The rectangle JSON gives x, y, w and h in pixels. idle() runs the work posted to the
		// main looper before the checks.
		activity.openQuavotiaWeb("http://127.0.0.1/notice", "{\"x\":100,\"y\":50,\"w\":400,\"h\":300}");
		idle();
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1/notice", shadowOf(web).getLastLoadedUrl());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		assertEquals(400, params.width);
		assertEquals(300, params.height);
		// Worked example with x 100, y 50, w 400, h 300: left margin 101 and top margin 51; right
		// margin is the screen width minus 500 (100 + 400) and bottom margin is the screen height
		// minus 350 (50 + 300).
		assertArrayEquals(new int[] {101, 51, width - 500, height - 350},
				new int[] {params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin});
		activity.closeQuavotiaWeb();
		idle();
		assertEquals(View.GONE, web.getVisibility());
		// Closing also loads about:blank, so the old page does not stay loaded while the view is
		// hidden.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// Rectangle JSON that does not parse leaves the view hidden instead of opening it.
		activity.openQuavotiaWeb("http://127.0.0.1/other", "{\"x\":1");
		idle();
		assertEquals(View.GONE, web.getVisibility());
	}

	@Test
	public void inputBoxLimitsAndReportsText() {
		AppActivity activity = start(null).get();
		EditText edit = (EditText) overlay(activity, 1);
		// With limit 5, the box opens holding abc and the cursor is placed after the last
		// character, at 3.
		activity.openQuavotiaIME("abc", 5, true);
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("abc", edit.getText().toString());
		assertEquals(3, edit.getSelectionStart());
		// Appending five characters to three with limit 5 keeps only de, because the filter leaves
		// room for 5 − 3 = 2. The change is reported to the game with the text and its len.
		edit.getText().append("defgh");
		assertEquals("abcde", edit.getText().toString());
		assertEquals("nativeIMEInput {\"text\":\"abcde\",\"len\":5}",
				ShadowAppActivity.calls.get(ShadowAppActivity.calls.size() - 1));
		int reports = ShadowAppActivity.calls.size();
		shadowOf(activity).setCurrentFocus(edit);
		// The DONE action needs the box to have focus. It hides the box and adds exactly one more
		// report.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(View.GONE, edit.getVisibility());
		assertEquals(reports + 1, ShadowAppActivity.calls.size());
		// Opening with false gives the box a 0 x 0 size. Back then hides the box without finishing
		// the activity.
		activity.openQuavotiaIME("", 5, false);
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals(0, edit.getLayoutParams().width);
		assertEquals(0, edit.getLayoutParams().height);
		back(activity);
		assertEquals(View.GONE, edit.getVisibility());
		assertFalse(activity.isFinishing());
		activity.openQuavotiaIME("x", 5, true);
		idle();
		// Reopening with true restores full width, and each later edit still adds one report.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, edit.getLayoutParams().width);
		reports = ShadowAppActivity.calls.size();
		edit.getText().append("y");
		assertEquals(reports + 1, ShadowAppActivity.calls.size());
	}

	@Test
	public void inputFilterCutsToMaxLen() {
		QuavotiaInputFilter filter = new QuavotiaInputFilter();
		filter.setMaxLen(4);
		SpannedString dest = new SpannedString("ab");
		// Worked cases with maxLen 4: into ab, cd leaves room for 2 and is kept whole (null); cde
		// is cut to cd; into full abcd, x gets room 0 and becomes empty; replacing bcd (1..4) with
		// xyz leaves room for 4 − (4 − 3) = 3, so it is kept whole.
		assertNull(filter.filter("cd", 0, 2, dest, 2, 2));
		assertEquals("cd", filter.filter("cde", 0, 3, dest, 2, 2).toString());
		assertEquals("", filter.filter("x", 0, 1, new SpannedString("abcd"), 4, 4).toString());
		assertNull(filter.filter("xyz", 0, 3, new SpannedString("abcd"), 1, 4));
		// countText counts UTF-16 chars, so three Chinese characters count as 3.
		assertEquals(3, filter.countText("你好吗"));
	}

	static void back(AppActivity activity) {
		// Only ACTION_DOWN goes through onKeyDown; idle() then runs whatever the key posted.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void backExitsThroughUcExit() {
		AppActivity activity = start(null).get();
		// With the SDK fake's default exit answer, back goes through the UC exit, finishes the
		// activity and leaves no float button created.
		back(activity);
		assertTrue(activity.isFinishing());
		assertFalse(UCGameSDK.defaultSDK().floatButtonCreated);
	}

	@Test
	public void backContinuesWhenUcExitIsCancelled() {
		// With this exitAnswer the SDK's exit does not finish the activity, and for the default
		// channel no DialogExit takes its place.
		UCGameSDK.exitAnswer = -703;
		AppActivity activity = start(null).get();
		back(activity);
		assertFalse(activity.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogExit);
	}

	@Test
	public void exitDialogOfTheMongojoyChannel() {
		UCGameSDK.exitAnswer = -703;
		// For this channel the same answer opens the game's own DialogExit instead: cancel keeps
		// the activity running, and OK from a second dialog finishes it.
		AppActivity activity = start("1001001001_ADMONGOJOY").get();
		back(activity);
		DialogExit dialog = (DialogExit) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_exit_cancle).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		back(activity);
		dialog = (DialogExit) ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_exit_ok).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void copyCachePutsTextOnClipboard() {
		AppActivity activity = start(null).get();
		// The text is put on the clipboard as given, including non-ASCII characters, and the
		// copy_ok string is shown as a toast.
		activity.copyCache("邀请码 42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("邀请码 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(activity.getString(R.string.quavotia_copy_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void linksAndApksOpenViewIntents() throws Exception {
		AppActivity activity = start(null).get();
		Application app = RuntimeEnvironment.getApplication();
		// openQuavotiaUrl and downloadQuavotiaApk each start an ACTION_VIEW intent on the URL
		// itself, with no download inside the app.
		activity.openQuavotiaUrl("http://127.0.0.1/page");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/page", intent.getDataString());
		activity.downloadQuavotiaApk("http://127.0.0.1/game.apk");
		assertEquals("http://127.0.0.1/game.apk", shadowOf(app).getNextStartedActivity().getDataString());
		File apk = File.createTempFile("game", ".apk");
		activity.installQuavotiaApk(apk.getPath());
		idle();
		intent = shadowOf(app).getNextStartedActivity();
		assertEquals("file://" + apk.getPath(), intent.getDataString());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// A path with no file behind it starts no activity.
		activity.installQuavotiaApk(apk.getPath() + ".missing");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void deviceAndMemoryData() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device id, Wi-Fi address and available memory are put on the shadows before start so
		// the activity reads them at start-up.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.1"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 512L * 1024 * 1024;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		start(null);
		assertEquals(0x0101A8C0, wifi.getIpAddress());
		assertEquals("192.168.1.1", AppActivity.getLocalIpAddress());
		JSONObject device = new JSONObject(AppActivity.getDeviceData());
		// deviceID is the decimal hashCode of the raw id, not the id itself.
		assertEquals("358240051111110".hashCode() + "", device.getString("deviceID"));
		assertEquals(35, device.getInt("deviceVersionCode"));
		BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"));
		// Total memory comes from the first line of /proc/meminfo, in kB, divided by 1024. Worked
		// numbers: 512 MiB available gives freeMemory 512, and usedMemory is total minus 512.
		long total = Long.parseLong(meminfo.readLine().split("\\s+")[1]) / 1024;
		meminfo.close();
		JSONObject mem = new JSONObject(AppActivity.getMemoryData());
		assertEquals(total, mem.getLong("totalMemory"));
		assertEquals(512, mem.getLong("freeMemory"));
		assertEquals(total - 512, mem.getLong("usedMemory"));
		// Without mounted external storage, both paths fall back to the package's data directory.
		assertEquals("/data/data/" + PKG, AppActivity.getSDCardPath());
		assertEquals("/data/data/" + PKG, AppActivity.getDataPath());
		// Once storage is mounted, the SD card path is the storage root and the data path is
		// Android/data/<package> under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sd = Environment.getExternalStorageDirectory().getPath();
		assertEquals(sd, AppActivity.getSDCardPath());
		assertEquals(sd + "/Android/data/" + PKG, AppActivity.getDataPath());
	}

	@Test
	public void centerStateByChannel() throws Exception {
		start(null);
		// The default channel hides the center entry; the other two channels show the center state
		// depends on the channel read at start.
		assertEquals(0, new JSONObject(AppActivity.getCenterState()).getInt("show"));
		start("1001001001_ADMONGOJOY");
		assertEquals(0, new JSONObject(AppActivity.getCenterState()).getInt("type"));
		start("1012002001_ADGFAN");
		JSONObject state = new JSONObject(AppActivity.getCenterState());
		assertEquals(1, state.getInt("show"));
		assertEquals(4, state.getInt("type"));
		assertEquals("完善账号", state.getString("name"));
	}

	@Test
	public void launchIntentForRestartOpensTheGame() {
		// The package's launch intent resolves to AppActivity.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
		assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void lifecycleReachesNativeAndFloatButton() {
		ActivityController<AppActivity> controller = start(null);
		controller.pause();
		// Pause and resume reach the native side with an empty argument, hence the trailing space.
		assertTrue(ShadowAppActivity.calls.contains("nativeOnPause "));
		ShadowAppActivity.calls.clear();
		controller.resume();
		assertTrue(ShadowAppActivity.calls.contains("nativeOnResume "));
		controller.get().sdkLogin();
		idle();
		controller.get().hideFloatButton();
		idle();
		assertFalse(UCGameSDK.defaultSDK().floatButtonVisible);
		// After hideFloatButton has hidden the float button, any activity result shows it again.
		controller.get().onActivityResult(1, 0, null);
		idle();
		assertTrue(UCGameSDK.defaultSDK().floatButtonVisible);
	}
}

/*
 * Runs the online and local push services under Robolectric against a PushServer that serves the
 * items JSON written to a temp file in each test. Logging in through AppActivity writes
 * Message.txt and asks for the online service. started() then creates and starts the requested
 * service as Android would. Due items are fired by calling runTask once their time has passed, and
 * notifications are read back from the shadow NotificationManager by id, so tests sleep a few
 * seconds.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.cocos2dx.host.PushServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static final String DIR = "/data/data/" + AppActivityTest.PKG;
	HttpServer server;
	File items;
	AppActivity activity;

	@Before
	public void setUp() throws Exception {
		ShadowAppActivity.reset();
		new File(DIR).mkdirs();
		// Deleted so that a Message.txt left by an earlier test cannot satisfy the checks made on
		// it.
		new File(DIR, "Message.txt").delete();
		items = File.createTempFile("items", ".json");
		// Port 0 lets the server take any free port; login() reads the port back for serverIP.
		server = PushServer.start(0, items.getPath());
		activity = AppActivityTest.start(null).get();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Type 1 items carry an HHmmss time of day and type 2 items a full yyyyMMddHHmmss moment; the
	 * text is always the title followed by " text", and more adds extra JSON fields.
	 */
	static String item(String type, String time, String title, String more) {
		return "{\"id\":\"1\",\"type\":\"" + type + "\",\"time\":\"" + time + "\",\"title\":\"" + title
				+ "\",\"text\":\"" + title + " text\"" + more + "}";
	}

	static String at(long millis, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	String login(String sessionKey) {
		// Points serverIP at the local server. An empty sessionKey is how
		// serverErrorAndMissingServerLeaveNoItems gets an error answer.
		return "{\"serverIP\":\"127.0.0.1:" + server.getAddress().getPort() + "\",\"sessionKey\":\"" + sessionKey
				+ "\",\"signKey\":\"key\",\"androidDCK\":\"dck\",\"serverName\":\"S1\",\"serverID\":1,"
				+ "\"playerID\":\"p1\",\"playerName\":\"Hero\",\"playerLevel\":3}";
	}

	/**
	 * Creates (unless running) and starts the service that the app asked for, as Android does. The
	 * pause lets the first pass of the online service's own loop end before the start's query.
	 */
	static <T extends Service> T started(Class<T> type, ServiceController<T> running) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		if (running == null) {
			running = Robolectric.buildService(type, intent).create();
			// The pause lets the thread started in onCreate finish its first pass before
			// startCommand runs.
			Thread.sleep(200);
		}
		return running.startCommand(0, 1).get();
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Polls every 50 ms for up to 5 s and returns silently on timeout, so the asserts after it
		// report the failure. Service threads may be replacing PushItems while it is read, so a
		// RuntimeException just means try again.
		for (int i = 0; i < 100; i++) {
			try {
				if (done.getAsBoolean()) {
					return;
				}
			} catch (RuntimeException changing) {
			}
			Thread.sleep(50);
		}
	}

	static boolean filled(QuavotiaPushServiceOnline service) {
		return service.PushItems != null && !service.PushItems.isEmpty();
	}

	static Notification shown(int id) {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static void runWhenDue(QuavotiaPushServiceOnline service, long due) throws Exception {
		// Sleeps until 100 ms past the due time so that runTask sees the item as due.
		Thread.sleep(Math.max(0, due - System.currentTimeMillis() + 100));
		service.runTask();
	}

	@Test
	public void onlinePushShowsServerItemsWhenDue() throws Exception {
		long now = System.currentTimeMillis();
		Files.writeString(items.toPath(), "[" + item("2", at(now + 3000, "yyyyMMddHHmmss"), "Once", "") + ","
				+ item("1", at(now - 60000, "HHmmss"), "Daily", "") + "]");
		activity.sdkLoginData(login("sk"));
		JSONObject message = new JSONObject(Files.readString(new File(DIR, "Message.txt").toPath()));
		assertEquals("1001003001_ADUC", message.getString("quavotiaChannel"));
		QuavotiaPushServiceOnline service = started(QuavotiaPushServiceOnline.class, null);
		waitFor(() -> filled(service));
		assertEquals(2, service.PushItems.size());
		QuavotiaPushServiceOnline.PushItem once = service.PushItems.get(0);
		// The passed daily time moves to the same time tomorrow: now − 60000 + 86400000 ms. The
		// 1000 ms tolerance covers the seconds that HHmmss drops.
		assertEquals(now - 60000 + 86400000, service.PushItems.get(1).nextTime, 1000);
		service.runTask();
		// Before its time, runTask shows nothing for the one-shot item.
		assertNull(shown(once.id));
		runWhenDue(service, once.nextTime);
		assertEquals("Once", shown(once.id).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Once text", shown(once.id).extras.getString(Notification.EXTRA_TEXT));
		// After firing, the one-shot item is removed, leaving only the daily one.
		assertEquals(1, service.PushItems.size());
	}

	@Test
	public void serverErrorAndMissingServerLeaveNoItems() throws Exception {
		Files.writeString(items.toPath(), "[" + item("1", "120000", "Daily", "") + "]");
		activity.sdkLoginData(login(""));
		QuavotiaPushServiceOnline service = started(QuavotiaPushServiceOnline.class, null);
		waitFor(() -> ShadowLog.getLogsForTag("QuavotiaPushServiceOnline").size() > 0);
		// With an empty session key, the server answers errorCode 1, the error is logged under
		// this tag, and PushItems stays null.
		assertTrue(ShadowLog.getLogsForTag("QuavotiaPushServiceOnline").get(0).msg.contains("errorCode:1"));
		assertNull(service.PushItems);
		new File(DIR, "Message.txt").delete();
		ShadowLog.clear();
		// Login data without server fields leaves Message.txt empty or absent (length() is 0 in
		// both cases) and produces no PushDebug log.
		activity.sdkLoginData("{\"playerID\":\"p1\"}");
		started(QuavotiaPushServiceOnline.class, null);
		assertEquals(0, new File(DIR, "Message.txt").length());
		assertTrue(ShadowLog.getLogsForTag("PushDebug").isEmpty());
	}

	@Test
	public void localPushShowsItsItemsBesideTheOnlineOnes() throws Exception {
		long now = System.currentTimeMillis();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Converts Calendar's Sunday = 1 … Saturday = 7 into Monday = 1 … Sunday = 7; for example,
		// Monday (2) gives (2 + 5) % 7 + 1 = 1 and Sunday (1) gives 7.
		int day = (tomorrow.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
		Files.writeString(items.toPath(), "[" + item("2", at(now + 3000, "yyyyMMddHHmmss"), "Online", "") + "]");
		activity.sdkLoginData(login("sk"));
		QuavotiaPushServiceOnline online = started(QuavotiaPushServiceOnline.class, null);
		activity.pushQuavotiaMsg("[" + item("2", at(now + 3000, "yyyyMMddHHmmss"), "Local", "") + ","
				+ item("1", "120000", "Weekly", ",\"days\":[" + day + "]") + "]");
		ServiceController<QuavotiaPushService> controller = Robolectric.buildService(QuavotiaPushService.class);
		// The local service is built through its own controller so that the same instance can be
		// started again later.
		QuavotiaPushService local = started(QuavotiaPushService.class, controller.create());
		waitFor(() -> filled(online) && filled(local) && local.PushItems.size() == 2);
		// Starting the local service leaves the online instance in place.
		assertSame(online, QuavotiaPushServiceOnline.GetInstance());
		QuavotiaPushServiceOnline.PushItem once = local.PushItems.get(0);
		QuavotiaPushServiceOnline.PushItem weekly = local.PushItems.get(1);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(weekly.nextTime);
		assertEquals(tomorrow.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));
		assertEquals(12, next.get(Calendar.HOUR_OF_DAY));
		runWhenDue(local, once.nextTime);
		runWhenDue(online, online.PushItems.get(0).nextTime);
		assertEquals("Local", shown(once.id).extras.getString(Notification.EXTRA_TITLE));
		// The online item shows under id 1 while the local item shows under its own id, so neither
		// notification replaces the other.
		assertEquals("Online", shown(1).extras.getString(Notification.EXTRA_TITLE));
		// Forcing the weekly item due shows it at once and moves its next time forward by exactly
		// 7 days.
		weekly.nextTime = now;
		local.runTask();
		assertEquals("Weekly text", shown(weekly.id).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(now + 7L * 86400000, weekly.nextTime);
		// A new message list, delivered through a second start of the running service, replaces
		// the local items instead of adding to them.
		activity.pushQuavotiaMsg("[" + item("1", "120000", "Daily", "") + "]");
		started(QuavotiaPushService.class, controller);
		waitFor(() -> local.PushItems.get(0).title.equals("Daily"));
		assertEquals("Daily", local.PushItems.get(0).title);
		assertEquals(1, local.PushItems.size());
	}

	@Test
	public void signatureAndPostRules() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("time", "9");
		params.put("b", "2");
		params.put("a", "1");
		// The expected digest is for a=1&b=2&time=9keydck; HashMap order does not matter because
		// getSig sorts the keys.
		assertEquals("db55939dfbaf45aed30d666b1662244d", QuavotiaUtils.getSig(params, "key", "dck"));
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/gundam/player/push/queryInfo";
		// With no session key, the server answers errorCode 1. Once the server is stopped, the
		// failed connection makes httpPost return null.
		assertEquals(1, new JSONObject(QuavotiaUtils.httpPost(url, new TreeMap<String, String>(params))).getInt("errorCode"));
		server.stop(0);
		assertNull(QuavotiaUtils.httpPost(url, params));
	}
}

package org.cocos2dx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device and the engine's Lua side: runs the real AppActivity in Robolectric
 * (create, start, resume) and then reads the Lua scripts' bridge calls from standard input, one a
 * line: a public AppActivity method and its arguments separated by spaces (the last one takes the
 * rest of the line), "back" for the Back key, or "wait N" to let N seconds pass. After each line
 * it prints the return value, runs the main looper, creates and starts the services the app asked
 * for, and prints what the app showed or started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Request.method(Start.class, "run"));
		if (!result.wasSuccessful()) {
			result.getFailures().get(0).getException().printStackTrace();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<String, String> shown = new HashMap<>();
	private int toasts = 0;
	private int dialogs = 0;

	@Test
	public void run() throws Exception {
		// On a device the package installer creates the app's data directory; here the same
		// absolute path is created on the host's own file system.
		new File("/data/data/com.quavotia.monga.uc").mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		// The manifest targets an SDK before runtime permissions: all are granted at install.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		report(app, activity);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			try {
				call(activity, line.trim());
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			report(app, activity);
		}
	}

	private static void call(AppActivity activity, String line) throws Exception {
		String[] words = line.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		if (words[0].equals("back")) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			return;
		}
		if (words[0].equals("wait")) {
			long millis = (long) (Double.parseDouble(rest) * 1000);
			Thread.sleep(millis);
			// A device's clock runs on its own, but Robolectric's main looper clock moves only
			// when told, so the wait both sleeps in real time and advances the looper by the same
			// span, running messages posted with delays up to then.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			return;
		}
		for (Method method : AppActivity.class.getDeclaredMethods()) {
			if (method.getName().equals(words[0]) && Modifier.isPublic(method.getModifiers())) {
				Class<?>[] types = method.getParameterTypes();
				String[] texts = types.length == 0 ? new String[0] : rest.split(" ", types.length);
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String text = i < texts.length ? texts[i] : "";
					values[i] = types[i] == int.class ? (Object) Integer.valueOf(text)
							: types[i] == boolean.class ? (Object) Boolean.valueOf(text) : text;
				}
				Object value = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : activity, values);
				System.out.println(method.getReturnType() == void.class ? "ok" : "= " + value);
				return;
			}
		}
		System.out.println("no public AppActivity method " + words[0]);
	}

	private void report(Application app, AppActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			System.out.println("service started: " + name);
			// Android gives each start request its own rising start id; here the id is the count
			// of distinct services created so far, so repeated starts of one service get the same
			// id.
			service.withIntent(intent).startCommand(0, services.size());
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (; toasts < shadowOf(app).getShownToasts().size(); toasts++) {
			Toast toast = shadowOf(app).getShownToasts().get(toasts);
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
		}
		for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogs);
			System.out.println("dialog: " + dialog.getClass().getSimpleName() + describe(dialog.getWindow().getDecorView()));
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
			System.out.println("activity started: " + intent.getAction() + " " + intent.getData()
					+ (intent.getType() != null ? " " + intent.getType() : "")
					+ (intent.getComponent() != null ? " " + intent.getComponent().getClassName() : ""));
		}
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
			Notification notification = posted.getNotification();
			show("notification " + posted.getId(), notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " @" + notification.when);
		}
		ViewGroup content = activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View view = content.getChildAt(i);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			show("view " + i, view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " visible "
					: " hidden ") + params.width + "x" + params.height + describe(view));
		}
		show("activity", activity.isFinishing() ? "finishing" : "running");
	}

	/** Prints a line when what is shown under this name has changed. */
	private void show(String name, String what) {
		if (!what.equals(shown.put(name, what))) {
			System.out.println(name + ": " + what);
		}
	}

	private static String describe(View view) {
		if (view instanceof TextView) {
			return " \"" + ((TextView) view).getText() + "\"";
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += describe(((ViewGroup) view).getChildAt(i));
			}
		}
		if (view instanceof android.webkit.WebView) {
			text += " " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl();
		}
		return text;
	}
}

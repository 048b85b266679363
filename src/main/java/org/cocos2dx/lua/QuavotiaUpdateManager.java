package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads a new APK off the UI thread and then opens the package installer on it.
 */
public class QuavotiaUpdateManager {

	private Context mContext = null;

	public QuavotiaUpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Saves the file at url into dir, named after the URL's last path segment.
	 */
	public void UpdateAPP(final String url, final String dir) {
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					new File(dir).mkdirs();
					final File apkfile = new File(dir, Uri.parse(url).getLastPathSegment());
					try (InputStream input = new URL(url).openStream();
							FileOutputStream output = new FileOutputStream(apkfile)) {
						byte[] buffer = new byte[8192];
						int count;
						while ((count = input.read(buffer)) > 0) {
							output.write(buffer, 0, count);
						}
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
									"application/vnd.android.package-archive");
							mContext.startActivity(i);
						}
					});
				} catch (Exception e) {
					Log.e("QuavotiaUpdateManager", "download failed: " + url, e);
				}
			}
		}, "QuavotiaUpdate").start();
	}
}

package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The local push: shows the items that pushQuavotiaMsg wrote to notify.txt, with the item parsing
 * and runTask of the online push. It keeps its own items and notification ids and leaves the
 * online service's instance alone, so neither push stops, replaces or delays the other.
 */
public class QuavotiaPushService extends QuavotiaPushServiceOnline {

	/**
	 * Service's own onCreate does nothing. The online one is not run here: it would set
	 * GetInstance, through which the online service runs its query on each start.
	 */
	@Override
	public void onCreate() {
		System.out.println("PushService::onCreate");
		this.ID = 10000;
		this.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		new Thread(null, this.mTask, "getPushMessageLocal").start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("PushService::onStartCommand");
		new Thread(null, new Runnable() {
			@Override
			public void run() {
				try {
					runTaskMsg();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, "PushMessageLocal").start();
		return Service.START_STICKY;
	}

	/**
	 * Replaces the local items with the ones in notify.txt.
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void runTaskMsg() throws Exception {
		String pushList;
		try (BufferedReader input = new BufferedReader(new FileReader(new File("/data/data/" + getPackageName() + "/notify.txt")))) {
			pushList = input.readLine();
		}
		setPushItems(pushList);
	}
}

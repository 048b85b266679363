/*
 * Runs as a sticky, self-restarting service that shows scheduled notifications. onStartCommand
 * loads connection settings from Message.txt in the app's data directory and triggers runTaskMsg,
 * which posts a signed request to the server and hands the returned list to setPushItems. The
 * mTaskMsg thread repeats that fetch every four hours. setPushItems turns the list into PushItem
 * entries with absolute fire times, and the mTask thread calls runTask every minute to post
 * notifications for entries that are due. Both methods are synchronized on the service, so the
 * list is never rebuilt while it is being walked.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quavotia.monga.uc.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// ° Local & Online Push 服务，被销毁时重启动
// ° 启动服务 START_STICKY
@SuppressLint("NewApi")
public class QuavotiaPushServiceOnline extends Service {
    /**
     * Set in onCreate and read by the thread started in onStartCommand, which calls runTaskMsg
     * through it.
     */
    protected static QuavotiaPushServiceOnline mInstance = null;
	public static QuavotiaPushServiceOnline GetInstance()
	{
		return mInstance; 
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		System.out.println("PushService::onCreate");
		super.onCreate();
        mInstance=this;
        this.mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        // Both loops start here, before onStartCommand has loaded settings. Until then serverIP is
        // empty, so runTaskMsg does nothing, and runTask throws on the still-null PushItems, which
        // the loop's catch swallows.
        Thread taskThread = new Thread(null, this.mTask, "getPushMessage");
        taskThread.start();
        
        Thread taskMsgThread = new Thread(null, this.mTaskMsg, "getPushMessageOnline");
        taskMsgThread.start();
	}

	@SuppressLint("SdCardPath")@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("PushService::onStartCommand");
		// Only the first line is read, and it must hold one JSON object. A missing key makes
		// getString throw, which the catch below logs; fields assigned before that key keep their
		// new values, and the fetch is skipped.
		File f = new File("/data/data/" + getPackageName() + "/Message.txt");
		
		if(f.exists()){
			try (BufferedReader input = new BufferedReader(new FileReader(f))) {
				JSONObject jsonMessage = new JSONObject(input.readLine());
				
				appVersionCode 	= jsonMessage.getString("versionCode");
				appVersionName 	= jsonMessage.getString("versionName");
				serverIP 		= jsonMessage.getString("serverIP");
				sessionKey 		= jsonMessage.getString("sessionKey");
				signKey 		= jsonMessage.getString("signKey");
				androidDCK		= jsonMessage.getString("androidDCK");
				appChannel 		= jsonMessage.getString("quavotiaChannel");

				// An immediate fetch on each start command, apart from the four-hour loop, so
				// newly loaded settings are used at once.
				new Thread(null, new Runnable(){
					@Override
					public void run() {
						try {
							mInstance.runTaskMsg();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, "PushMessage").start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			System.out.println("file not existed");
		}
	    // START_STICKY asks the system to recreate the service after killing it, while onDestroy
	    // restarts it on a normal stop.
	    return Service.START_STICKY;
	}
	public void onDestroy() {
	    super.onDestroy();
	    // Starting the same class from its own onDestroy makes a stop bring the service straight
	    // back.
	    this.startService(new Intent(this, getClass()));
	  }
    Runnable mTask = new Runnable() {
        public void run() {
        	// Exceptions from runTask are discarded so one failed pass does not end the loop; the
        	// next check comes a minute later.
        	while(true){
        		try{
					runTask();
				}catch(Exception e){}
				
				sleep(60000); // 1分钟
			}
        }
    };
	
    Runnable mTaskMsg = new Runnable() {
        public void run() {
			while(true){
        		try{
        			// As in mTask, a failed fetch is dropped and retried on the next four-hour
        			// pass.
        			runTaskMsg();
				}catch(Exception e){}
				
				sleep(14400000); // 4个小时
			}
        }
    };

	/**
	 * An interruption is only logged; the calling loop then starts its next pass early.
	 */
	public static void sleep(long mseconds){
		try {
			Thread.sleep(mseconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void runTaskMsg() throws Exception {
		// An empty serverIP means Message.txt has not been loaded yet, so no request is made.
		if(serverIP.length()>0){
			System.out.println("PushServiceOnline::runTaskMsg");
			long now = System.currentTimeMillis();
			
			String URL = "http://" + serverIP + "/gundam/player/push/queryInfo";
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("appVersion", appVersionName);
			paramMap.put("appVersionCode", appVersionCode);
			paramMap.put("sessionKey", sessionKey);
			paramMap.put("channel", appChannel);
			// time is the current epoch milliseconds as decimal text. It must be in the map before
			// getSig runs, because the signature is computed over the map; sig is added only
			// afterwards.
			paramMap.put("time", now + "");
			paramMap.put("format", "json");
			String sig = QuavotiaUtils.getSig(paramMap, signKey, androidDCK);
			Log.w("PushDebug", "androidDCK length:" + androidDCK.length());
			Log.w("PushDebug","double check:" + sig);
			paramMap.put("sig", sig);
			String result = QuavotiaUtils.httpPost(URL, paramMap);
			if (result != null && result.length()>0) {
				JSONObject jsonResult = new JSONObject(result);
				// The body must be a JSON object with an integer errorCode. Only 0 leads on, and
				// result is itself a JSON string that is parsed a second time to reach
				// playerPushInfoOutList.
				int errorCode = jsonResult.getInt("errorCode");
				if (errorCode != 0) {
					Log.e("QuavotiaPushServiceOnline", "errorCode:" + errorCode);
				}
				else {
					String strResult = jsonResult.getString("result");
					JSONObject jsonData = new JSONObject(strResult);
			        pushInfoList = jsonData.getString("playerPushInfoOutList");
			        System.out.println("QuavotiaPushServiceOnline:" + pushInfoList);
			        setPushItems(pushInfoList);
				}
			}
			else {
				Log.i("QuavotiaPushServiceOnline", "result:" + result);
			}
		}
	}

	/**
	 * Reads a JSON array of push items into PushItems, replacing the earlier ones. Item ids count on
	 * from ID, which keeps each service's notifications apart.
	 */
	synchronized void setPushItems(String pushList) throws Exception {
			        // type 1:每天（有days时按每周） 2:一次
					int dayFlag[] = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
					// Rebuilding from scratch means items absent from the latest server list stop
					// firing, and every nextTime is recomputed from now.
					if(PushItems == null)
						PushItems = new ArrayList<PushItem>();
					PushItems.clear();
					
					long curTime = System.currentTimeMillis();
					// Ids come from this counter, not from the JSON id, which only has to be
					// present. With ID 0, the first kept item gets id 1 and the second gets id 2.
					int id = ID;
					JSONArray js_objs = new JSONArray(pushList);
					for (int i = 0; i < js_objs.length(); i++) {
						JSONObject js_obj = js_objs.getJSONObject(i);
						if(js_obj.has("id") && js_obj.has("type"))
						{	
							if(js_obj.get("type").toString().equals("1"))
							{	if(js_obj.has("days") && js_obj.getString("days").length() > 0)
								{
								JSONArray js_days = js_obj.getJSONArray("days");
								String dst_time = js_obj.get("time").toString();
								
								// time is HHmmss, so "083000" gives 8:30:00. A shorter string
								// throws, which ends the rebuild with only the items added so far.
								int dst_hour = Integer.parseInt(dst_time.substring(0,2));
								int dst_minute = Integer.parseInt(dst_time.substring(2,4));
								int dst_second = Integer.parseInt(dst_time.substring(4,6));
								
								for(int x=0;x<js_days.length();x++)
								{
									// Day numbers run from 1 for Monday to 7 for Sunday through
									// dayFlag; other values are skipped without using an id.
									int dst_day = Integer.parseInt(js_days.get(x).toString());
									
									if(dst_day >=1 && dst_day<=7)
									{
										Calendar nextCalender = Calendar.getInstance();
										nextCalender.setTimeInMillis(curTime);
										// Setting DAY_OF_WEEK stays within the calendar's current
										// week, so the result may already be past, and the check
										// below adds a week. Example: on a Wednesday, day 1 at
										// 08:30:00 lands on this week's Monday, so nextTime
										// becomes the following Monday at 08:30:00.
										nextCalender.set(Calendar.DAY_OF_WEEK, dayFlag[dst_day-1]);
										nextCalender.set(Calendar.HOUR_OF_DAY, dst_hour);
										nextCalender.set(Calendar.MINUTE, dst_minute);
										nextCalender.set(Calendar.SECOND, dst_second);
										long nextTime = nextCalender.getTimeInMillis();
										
										if(curTime > nextTime)
											nextTime += week_delta;
										
										PushItem item = new PushItem();
										id+= 1;
										item.id = id;
										item.type = js_obj.get("type").toString();
										item.title = js_obj.get("title").toString();
										item.text = js_obj.get("text").toString();
										item.nextTime = nextTime;
										item.delta = week_delta;
										PushItems.add(item);
									}
								}
								}
								else 
								{
									// Without days the item repeats daily: today at the given
									// time, or tomorrow if that time has passed.
									String dst_time = js_obj.get("time").toString();
									
									int dst_hour = Integer.parseInt(dst_time.substring(0,2));
									int dst_minute = Integer.parseInt(dst_time.substring(2,4));
									int dst_second = Integer.parseInt(dst_time.substring(4,6));
									
										Calendar nextCalender = Calendar.getInstance();
										nextCalender.setTimeInMillis(curTime);
										nextCalender.set(Calendar.HOUR_OF_DAY, dst_hour);
										nextCalender.set(Calendar.MINUTE, dst_minute);
										nextCalender.set(Calendar.SECOND, dst_second);
										long nextTime = nextCalender.getTimeInMillis();
										
										if(curTime > nextTime)
											nextTime += day_delta;
										
										PushItem item = new PushItem();
										id+= 1;
										item.id = id;
										item.type = js_obj.get("type").toString();
										item.title = js_obj.get("title").toString();
										item.text = js_obj.get("text").toString();
										item.nextTime = nextTime;
										item.delta = day_delta;
										PushItems.add(item);
								}
							}
							else if(js_obj.get("type").toString().equals("2"))
							{
								String dst_time = js_obj.get("time").toString();
								
								// One-time items use a 14-digit yyyyMMddHHmmss time.
								int dst_year = Integer.parseInt(dst_time.substring(0,4));
								int dst_month = Integer.parseInt(dst_time.substring(4,6));
								int dst_day = Integer.parseInt(dst_time.substring(6,8));
								int dst_hour = Integer.parseInt(dst_time.substring(8,10));
								int dst_minute = Integer.parseInt(dst_time.substring(10,12));
								int dst_second = Integer.parseInt(dst_time.substring(12,14));
							{		
									
								
								Calendar nextCalender = Calendar.getInstance();
								nextCalender.setTimeInMillis(curTime);
								nextCalender.set(Calendar.YEAR, dst_year);
								// Calendar months are zero-based, hence the minus one.
								nextCalender.set(Calendar.MONTH, dst_month - 1);											
								nextCalender.set(Calendar.DAY_OF_MONTH, dst_day);
								nextCalender.set(Calendar.HOUR_OF_DAY, dst_hour);
								nextCalender.set(Calendar.MINUTE, dst_minute);
								nextCalender.set(Calendar.SECOND, dst_second);
								long nextTime = nextCalender.getTimeInMillis();
									// A time that has already passed is dropped rather than fired
									// late.
									if(curTime < nextTime)
									{
										PushItem item = new PushItem();
										id+= 1;
										item.id = id;
										item.type = js_obj.get("type").toString();
										item.title = js_obj.get("title").toString();
										item.text = js_obj.get("text").toString();
										item.nextTime = nextTime;
										item.delta = week_delta;
										PushItems.add(item);
									}
							}
							}
						}
					}		        
	}

	/**
	 * Being synchronized with setPushItems keeps the list from being cleared while this loop walks
	 * it.
	 */
	public synchronized void  runTask() throws Exception {
		System.out.println("PushServiceOnline::runTask");
		
		long curTime = System.currentTimeMillis();
		
		for(Iterator<PushItem> iterator = PushItems.iterator(); iterator.hasNext();) {
			PushItem item = iterator.next();
			if(item.type.equals("1")){
				// nextTime moves forward one period per due pass. A daily item due at 08:30:00
				// fires and is next due the following day at 08:30:00.
				if(curTime >= item.nextTime){
					item.nextTime += item.delta;
					Intent mI = new Intent(this,AppActivity.class);
					
			        mI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Request code 0 with no extras, so the notifications share one PendingIntent.
					// It opens AppActivity, reusing that activity if it is already on top.
					pi =PendingIntent.getActivity(this, 0, mI, 0);

					notify = new Notification.Builder(this)
					.setAutoCancel(true)
					.setTicker(item.text)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(item.title)
					.setContentText(item.text)
					.setDefaults(Notification.DEFAULT_ALL)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pi)
					.build();
					// Posting under item.id means a later firing of the same item replaces its
					// earlier notification instead of adding another.
					mNotificationManager.notify(item.id, notify);
					System.out.println("PushService::runTask itemid=" + item.id); 
				}
			}
			else if(item.type.equals("2")){
				// A due one-time item is removed through the iterator, which keeps the loop valid,
				// so it fires exactly once.
				if(curTime >= item.nextTime){
					
					// one-time item: drop it once it fires
					iterator.remove();
					
					Intent mI = new Intent(this,AppActivity.class);
			        mI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					pi =PendingIntent.getActivity(this, 0, mI, 0);

					notify = new Notification.Builder(this)
					.setAutoCancel(true)
					.setTicker(item.text)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(item.title)
					.setContentText(item.text)
					.setDefaults(Notification.DEFAULT_ALL)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pi)
					.build();					
					
					mNotificationManager.notify(item.id, notify);
					System.out.println("PushService::runTask itemid=" + item.id); 
				}
			}
		}
		
		

	}

	/**
	 * One scheduled notification: nextTime is the absolute epoch-millisecond due time, and delta
	 * is the period added after each type 1 firing.
	 */
	class PushItem{
		public int id;
		public String type;
		public String text;
		public String title;
		public long nextTime;
		public long delta;
	}

	//用户变量起始
	
	private String appVersionCode = "";
	private String appVersionName = "";
	private String appChannel = "";
	private String serverIP = "";
	private String sessionKey = "";
	private String signKey = "";
	private String androidDCK = "";
	
		
	/**
	 * Base for the notification ids handed out by setPushItems; each item's id is this plus its
	 * position among the kept items.
	 */
	int 			ID = 0;
	String 			pushInfoList = "";

	NotificationManager mNotificationManager = null;
	Notification notify = null;
	PendingIntent pi = null;
	
	/**
	 * Null until the first successful setPushItems.
	 */
	List<PushItem> PushItems;
	
	/**
	 * 604,800,000 ms, below the int limit, so multiplying in int before widening to long does not
	 * overflow. day_delta is 86,400,000 ms.
	 */
	long week_delta = 1000 * 60 * 60 * 24 * 7;
	long day_delta = 1000 * 60 * 60 * 24;	
}

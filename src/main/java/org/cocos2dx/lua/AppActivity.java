/*
 * Hosts a Cocos2d-x game on Android and bridges it both to a channel SDK wrapped by SDKCall and to
 * native engine code through static native methods. onCreate sets the orientation and calls
 * appInit, which fills the static device and package fields, adds a hidden web view and text
 * field, and builds SDKCall with its callback; onCreate then starts SDK init. Public methods take
 * requests and mostly post them to the main looper. SDK results come back through the SDKCallback,
 * which stores them in callbackData and forwards them to native code on the GL thread. The static
 * getters read fields that appInit sets, so they work only after onCreate has run.
 */
package org.cocos2dx.lua;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavotia.monga.uc.R;
import com.quavotia.sdk.SDKCall;
import com.quavotia.sdk.SDKCallback;
import com.quavotia.view.DialogExit;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The single activity that owns the SDK bridge; its static fields are filled by appInit, so the
 * static helpers below are usable only after onCreate.
 */
@SuppressLint("ShowToast")
public class AppActivity extends Cocos2dxActivity {
	
	/**
	 * States of SDK initialisation held in SDKInit (in progress, succeeded, failed); sdkFastLogin
	 * and sdkLogin choose their branch from them.
	 */
	private final static int SDK_INIT_ING = 0;
	private final static int SDK_INIT_SUCCESS = 1;
	private final static int SDK_INIT_FAILED = 2;
	
	static String hostIPAdress = "0.0.0.0";

	private static Boolean isExit = false;
	
    /**
     * Screen size read in appInit; openQuavotiaWeb uses widthPixels and heightPixels to work out
     * the web view's right and bottom offsets.
     */
    private static DisplayMetrics displayMetrics = null;
    
    /**
     * Source of the device id in getDeviceData.
     */
    private static TelephonyManager telephonyManager = null;

    private static PackageManager packageManager = null;
    
	private static PackageInfo packageInfo = null;
	
	private static ApplicationInfo appInfo = null;
	
    /**
     * Channel id from the SHENLAICHANNEL manifest meta-data; several methods change behaviour when
     * it equals 1001001001_ADMONGOJOY, compared without regard to case.
     */
    private static String mPackageName = "";
    
    private static String mChannel = "";
    
    /**
     * Value of the SHENLAI_UC_USED meta-data, 0 when absent, reported as loginByUserCenter by
     * getPackageData.
     */
    private static int mUsedUserCenter = 0;
    
	/**
	 * Created in appInit. Every lifecycle override and SDK method dereferences it, so it must
	 * exist before onStart.
	 */
	private static SDKCall sdkCall = null;
	
	/**
	 * The running activity, set in appInit; static helpers and posted runnables reach the activity
	 * through it.
	 */
	public static AppActivity mInstance = null;
	
	public static Context mContext = null;
	
    private ImageView ivLogo;
	
	/**
	 * Filled from SHENLAI_IS_SHOW_LOGO in appInit before onCreate passes it to loadLogo.
	 */
	private boolean isShowLogo = false;
	
	/**
	 * Hand-off fields. openQuavotiaWeb stores its arguments here and its posted runnable reads
	 * them, so a second call made before the first runnable runs makes both runnables use the
	 * newer values.
	 */
	private String openWebUrl               = "";
	private String openWebData              = "";
	
	/**
	 * Same hand-off for openQuavotiaIME. openIMEMaxlen starts at 10, the same default the filter
	 * gets in appInit.
	 */
	private String openIMEText              = "";
	private int openIMEMaxlen               = 10;
	private boolean openIMEShow             = false;
	
	private String installApkPath           = "";
	
	/**
	 * Length filter on editText; its countText result is what the IME callbacks report as len.
	 */
	private QuavotiaInputFilter inputFilter = null;
	private QuavotiaWebView webView         = null;
	private EditText editText               = null;
	/**
	 * The TextWatcher installed by the latest openQuavotiaIME call, kept so that the next call can
	 * remove it.
	 */
	private TextWatcher imeWatcher          = null;
	/**
	 * Last payload received from any SDK result callback; each callback overwrites it.
	 */
	public String callbackData              = "";
	private String floatButtonData		    = "";
	
	/**
	 * Starts as in progress and is changed only by the sdkInit callback.
	 */
	private int SDKInit = SDK_INIT_ING;
	
	/**
	 * Each of these holds the last argument passed to the matching sdk method.
	 */
	private String bindAccountData          = "";
	private String logoutData               = "";
	private String payData                  = "";
	private String userCenterData           = "";
	private String changeAccountData        = "";
	
	private String registerData             = "";
	private String loginData                = "";
	private String levelupData              = "";
	private String shareData                = "";
	
	/**
	 * Order matters here: appInit must run before sdkInit, because it creates sdkCall, and before
	 * loadLogo, because it reads isShowLogo from the manifest.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        // The engine decides the orientation; the sensor variants let the device turn between the
        // two landscape sides or the two portrait sides.
        if(nativeIsLandScape())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
        
        // Keeps the display on while this window is visible.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Debug builds need Wi-Fi or Ethernet. Without it, a dialog that cannot be cancelled sends
        // the user to Wi-Fi settings and ends the process. show does not block, so the rest of
        // onCreate still runs behind the dialog.
        if (nativeIsDebug() && !isNetworkConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Warning");
            builder.setMessage("Open Wifi for debuging...");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        
        // Read once here; later network changes do not update hostIPAdress.
        hostIPAdress = this.getHostIpAddress();
        this.appInit();
        this.sdkInit();
        this.loadLogo(isShowLogo, 2.0f);
    }
	
    /**
     * Covers the screen with the channel logo and hides it after the given number of seconds; for
     * example, 2.0f becomes a 2000 ms delay. When isShow is false, nothing is added. The Handler
     * binds to the calling thread's looper, which is the main thread during onCreate.
     */
    private void loadLogo(boolean isShow, float second) {
    	if(isShow) {
            ivLogo = new ImageView(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            ivLogo.setLayoutParams(params);
            ivLogo.setScaleType(ImageView.ScaleType.FIT_XY);
            ivLogo.setImageResource(R.drawable.channel_logo);
            ivLogo.setVisibility(View.VISIBLE);
            this.addContentView(ivLogo, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ivLogo != null) {
                    	ivLogo.setVisibility(View.GONE);
                    }
                }
            }, (long) (second * 1000));
    	}
    }
    
	/**
	 * Counts only Wi-Fi and, where the platform defines it, Ethernet as connected. A mobile-data
	 * connection or no active network gives false.
	 */
	private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
        if(cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
            List<Integer> networkTypes = new ArrayList<Integer>();
            networkTypes.add(ConnectivityManager.TYPE_WIFI);
            try {
                // TYPE_ETHERNET is looked up by reflection. When the field does not exist, only
                // Wi-Fi is accepted; an access failure is rethrown unchecked.
                Field f = ConnectivityManager.class.getDeclaredField("TYPE_ETHERNET");
                int typeEthernet = f.getInt(null);
                networkTypes.add(typeEthernet);
            } catch (NoSuchFieldException nsfe) {
            } catch (IllegalAccessException iae) {
                throw new RuntimeException(iae);
            }
            if (networkInfo != null && networkTypes.contains(networkInfo.getType())) {
                return true; 
            }
        }
        return false;
    }
    
    public void logOnDDMS(String msg) {
         Log.w("SUNBOY", msg);
    }
    
    /**
     * MAC address from the current Wi-Fi connection info; getDeviceData falls back to it when
     * there is no telephony device id.
     */
    public String getLocalMacAddress() {
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * WifiInfo gives the IPv4 address as an int with the first octet in the lowest byte, so each
     * step masks the low byte and then shifts right by 8. For example, 0x0100A8C0 yields
     * 192.168.0.1. Java evaluates the operands left to right, which keeps the shifts in order.
     */
    public String getHostIpAddress() {
        WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ip = wifiInfo.getIpAddress();
        return (ip & 0xFF) + "." + ((ip >>>= 8) & 0xFF) + "." 
                + ((ip >>>= 8) & 0xFF) + "." + ((ip >>>= 8) & 0xFF); 
    }
    
    public static String getLocalIpAddress() {
        return hostIPAdress;
    }
    
	/**
	 * Root of external storage when it is mounted, otherwise the app's /data/data directory. It
	 * reads mInstance, so it is only valid after appInit.
	 */
	@SuppressLint("SdCardPath")
	public static String getSDCardPath() {
		
		String strSDCardPathString;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File mSDCardFile = Environment.getExternalStorageDirectory();
			strSDCardPathString = mSDCardFile.getPath();
		} else {
			strSDCardPathString = "/data/data/" + mInstance.getPackageName();
		}
		
		return strSDCardPathString;
	}
	
	/**
	 * Makes the same choice as getSDCardPath, but on external storage it points into
	 * Android/data/<package>.
	 */
	@SuppressLint("SdCardPath")
	public static String getDataPath() {
		
		String strSDCardPathString;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File mSDCardFile = Environment.getExternalStorageDirectory();
			strSDCardPathString = mSDCardFile.getPath()+"/Android/data/" + mInstance.getPackageName();
		} else {
			strSDCardPathString = "/data/data/" + mInstance.getPackageName();
		}
		
		return strSDCardPathString;
	}
	
	/**
	 * JSON string with the channel, version code and name, package name and user-center flag; it
	 * needs appInit to have filled packageInfo.
	 */
	public static String getPackageData() {
		JSONObject obj      = new JSONObject();
		
		try {
			obj.put("channel"                                   , mChannel);
			obj.put("versionCode"                               , packageInfo.versionCode);
			obj.put("versionName"                               , packageInfo.versionName);
			obj.put("packageName"                               , mPackageName);
			obj.put("loginByUserCenter"                         , mUsedUserCenter);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
				
		return obj.toString();
	}
	
	/**
	 * The device id is the hashCode of the telephony device id, or of the Wi-Fi MAC when that is
	 * null, or 0 when both are null. It is sent as a string, so a hash of -12345 goes out as
	 * "-12345".
	 */
	public static String getDeviceData() {
		
		int deviceID                = 0;
		String deviceDescribe       = "";
		int deviceVersionCode       = 0;
		String deviceVersionName    = "";
		
		if(telephonyManager.getDeviceId() != null) {
			deviceID = telephonyManager.getDeviceId().hashCode();
		} else {
			if(mInstance.getLocalMacAddress() != null) {
				deviceID = mInstance.getLocalMacAddress().hashCode();
			}
		}
		
		deviceDescribe = Build.MODEL;
		if(deviceDescribe == null)
			deviceDescribe = "NULL";
		deviceVersionCode = Build.VERSION.SDK_INT;
		deviceVersionName = Build.VERSION.RELEASE;

		JSONObject obj = new JSONObject();
		try {
			obj.put("deviceID"          , deviceID + "");
			obj.put("deviceDescribe"    , deviceDescribe);
			obj.put("deviceVersionCode" , deviceVersionCode);
			obj.put("deviceVersionName" , deviceVersionName);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		
		Log.e("getDeviceData", obj.toString());
		
		return obj.toString();
	}
	
	/**
	 * Tells the game whether to show a user-center entry. Only channel 1012002001_ADGFAN gets show
	 * 1, type 4 and a fixed Chinese label; every other channel gets show 0, type 0 and an empty
	 * name.
	 */
	public static String getCenterState() {
		
		JSONObject obj = new JSONObject();
		
		try {
            if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
        		obj.put("show", 0);
        		obj.put("type", 0);
        		obj.put("name", "");
	    	} else if(mChannel.equalsIgnoreCase("1012002001_ADGFAN")) {
	    		obj.put("show", 1);
        		obj.put("type", 4);
        		obj.put("name", "完善账号");
	    	} else {
	    		obj.put("show", 0);
        		obj.put("type", 0);
        		obj.put("name", "");
	    	}
		} catch (JSONException e) {
            e.printStackTrace();
        }
		
		return obj.toString();
	}
	
	/**
	 * Total memory comes from the first line of /proc/meminfo, which is in kB, divided by 1024
	 * into MB. For example, "MemTotal: 2048000 kB" splits into three fields, and fields[1] gives
	 * 2000. Free memory is availMem in bytes divided twice by 1024; used is total minus free. If
	 * the file cannot be read, total stays 0.
	 */
	public static String getMemoryData(){
		long totalMemory   = 0l;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
		    BufferedReader reader = new BufferedReader(fileReader, 8192);
		    String line = reader.readLine();
		    String[] fields = line.split("\\s+");
		    for (String num : fields) {
		         Log.i(line, num + "/t");
		    }
		    totalMemory = Integer.parseInt(fields[1]) / 1024;
		    reader.close();
		    Log.e("totalMemory:",totalMemory+"");
		} catch (IOException e) {
	    }
		
		ActivityManager am  = (ActivityManager) mInstance.getSystemService(Context.ACTIVITY_SERVICE);  
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();  
		am.getMemoryInfo(mi);  
		long freeMemory     = mi.availMem / 1024 / 1024;
		Log.e("freeMemory:",freeMemory+"");
		long useMemory      = totalMemory - freeMemory;
		Log.e("useMemory:",useMemory+"");
		
		JSONObject obj = new JSONObject();
		try {
			obj.put("totalMemory", totalMemory);
			obj.put("usedMemory", useMemory);
			obj.put("freeMemory", freeMemory);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		
		return obj.toString();
	}
	
	/**
	 * Hands the URL to whatever app handles ACTION_VIEW, such as a browser, started through
	 * mInstance.
	 */
	public void openQuavotiaUrl(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		mInstance.startActivity(i);
	}
	
	/**
	 * The rect JSON needs integer keys x, y, w and h. The web view gets x+1, y+1, the space left
	 * to the right, the space left below, then w and h. On a 1280x720 screen with x 100, y 50, w
	 * 600 and h 400, that is 101, 51, 580, 270, 600, 400. A missing key or bad JSON only prints
	 * the stack trace and leaves the view as it was.
	 */
	public void openQuavotiaWeb(String url, String data) {
		openWebUrl  = url;
		openWebData = data;
		new Handler(Looper.getMainLooper()).post( new Runnable() {
		    @Override
		    public void run() {
				try {
					JSONObject rect = new JSONObject(openWebData);
			    	webView.setWebLayoutParams(rect.getInt("x") + 1,
			    			rect.getInt("y") + 1, 
			    			displayMetrics.widthPixels  - rect.getInt("x") - rect.getInt("w"), 
			    			displayMetrics.heightPixels - rect.getInt("y") - rect.getInt("h"), 
			    			rect.getInt("w"), 
			    			rect.getInt("h"));
				    webView.loadQuavotiaUrl(openWebUrl);
				    webView.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });
	}
	
	/**
	 * Loads about:blank before hiding, so the previous page does not stay loaded in the hidden
	 * view.
	 */
	public void closeQuavotiaWeb() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	webView.loadQuavotiaUrl("about:blank");
		    	webView.setVisibility(View.GONE);
            }
        });
	}
	
	/**
	 * Works on the main thread. With isShow true, the field is a visible full-width line. With
	 * false, it gets a 0 by 0 layout, so the keyboard still types into it while nothing shows on
	 * screen. The text is set with the cursor at its end before the keyboard is requested.
	 */
	public void openQuavotiaIME(String strText, int maxLen, boolean isShow) {
		openIMEText = strText;
		openIMEMaxlen = maxLen;
		openIMEShow = isShow;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	if(openIMEShow) {
		    		editText.setVisibility(View.VISIBLE);
		    		editText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    	} else {
		    		editText.setVisibility(View.VISIBLE);
		    		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL);
		            params.setMargins(0, 0, 0, 0);
		            editText.setLayoutParams(params);
		    	}
		    	// The limit is set before setText, so the preset text already passes through the
		    	// new filter.
		    	inputFilter.setMaxLen(openIMEMaxlen);
		    	editText.setText(openIMEText);
		        CharSequence text = editText.getText();
		        if (text instanceof Spannable) {
		            Spannable spanText = (Spannable) text;
		            Selection.setSelection(spanText, text.length());
		        }
		        editText.requestFocus();
		        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.showSoftInput(editText, 0);
		        // The watcher of an earlier open is replaced, so each change is reported once.
		        editText.removeTextChangedListener(imeWatcher);
		        // Added after setText, so the preset text is not reported; each later edit sends
		        // {text, len} to native code.
		        editText.addTextChangedListener(imeWatcher = new TextWatcher() {
	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count) {}
	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	                @Override
	                public void afterTextChanged(Editable s) {
	                   	JSONObject obj = new JSONObject();
	           			try {
	           				obj.put("text",
	           						editText.getText().toString());
	           				obj.put("len",
	           						inputFilter.countText(editText.getText().toString()));
	           		    } catch (JSONException e) {
	           		        e.printStackTrace();
	           		    }
	                   	AppActivity.nativeIMEInput(obj.toString());
	                }
	            });
		    	// setOnEditorActionListener replaces any earlier listener, so repeated opens keep
		    	// only one. Done or Enter hides the keyboard and the field and sends the final
		    	// {text, len}; other actions return false and go on to default handling.
		    	editText.setOnEditorActionListener( new TextView.OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		                boolean handled = false;
		                if (actionId == EditorInfo.IME_ACTION_DONE
		                		|| (event != null
		                    		&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		                	InputMethodManager imm = (InputMethodManager) mInstance.getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.hideSoftInputFromWindow(mInstance.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		                    editText.clearFocus();
		                    editText.setVisibility(View.GONE);
		                    JSONObject obj = new JSONObject();
		        			try {
		        				obj.put("text",
		        						editText.getText().toString());
		        				obj.put("len",
		        						inputFilter.countText(editText.getText().toString()));
		        		    } catch (JSONException e) {
		        		        e.printStackTrace();
		        		    }
		                	AppActivity.nativeIMEInput(obj.toString());
		                    handled = true;
		                }
		                return handled;
		            }
		        });
            }
        });
	}
	
	/**
	 * Uses the older android.text ClipboardManager, whose setText replaces the clipboard content,
	 * then confirms with a long toast.
	 */
	public void copyCache(String text) {
		ClipboardManager clipboardManager = (ClipboardManager)mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
	    clipboardManager.setText(text);
	    Toast.makeText(mContext, R.string.quavotia_copy_ok, Toast.LENGTH_LONG).show();
	}
	
	public void downloadQuavotiaApk(String downloadUrl) {
		String strSDCardPathString;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File mSDCardFile = Environment.getExternalStorageDirectory();
			strSDCardPathString = mSDCardFile.getPath();
		} else {
			strSDCardPathString = "/data/data/" + mInstance.getPackageName();
		}
		
		boolean isSuccess = false;
		if(isSuccess == false) {
			mInstance.openQuavotiaUrl(downloadUrl);
		} else {
			QuavotiaUpdateManager update = new QuavotiaUpdateManager(mInstance);
			update.UpdateAPP(downloadUrl, strSDCardPathString + "/Download/");
		}
	}
	
	public void installQuavotiaApk(String apkFullPath) {
		installApkPath = apkFullPath;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		        File apkfile = new File(apkFullPath);
		        if (apkfile.exists()) {
		        	Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
							"application/vnd.android.package-archive");
					mInstance.startActivity(i);
		        }
		    }
		});
	}
	
	/**
	 * Overwrites notify.txt in the app's data directory with msgData and a newline, because
	 * FileWriter without append truncates the file. It then starts QuavotiaPushService, even when
	 * the write failed.
	 */
	@SuppressLint("SdCardPath")
	public void pushQuavotiaMsg(String msgData) {
		
		File f = new File("/data/data/" + mInstance.getPackageName()
				+ "/notify.txt");
		
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f));
			bufferedWriter.write(msgData);
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent serviceIntent = new Intent(mInstance, QuavotiaPushService.class);
		mInstance.startService(serviceIntent);
	}
	
	/**
	 * Posted to the main thread. It requests the app's own launch intent and then ends the process
	 * with System.exit right after.
	 */
	public void restartApp() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	Intent i = mInstance.getBaseContext().getPackageManager()
						.getLaunchIntentForPackage(mInstance.getBaseContext().getPackageName());
		    	// 需要确保启动的Activity是容器中的第一个ACTIVITY
		    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        mInstance.startActivity(i);
		        System.exit(0); // 正常退出，无论是否还有打开的资源
            }
        });
	}
	
	/**
	 * For every channel except 1001001001_ADMONGOJOY, the SDK hears about each start. That channel
	 * instead gets sdkCall.onStart only from onRestart, so not on the first start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(!mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
			sdkCall.onStart();
		}
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
			sdkCall.onStart();
		}
	}
	
    /**
     * Unlike onStart, this forwards to the SDK for every channel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        sdkCall.onStop();
    }
	
	/**
	 * The SDK call is posted, so it runs after onPause returns; the engine pause goes to the GL
	 * thread, where the native code runs.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.onPause();
		    }
		});
		mInstance.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		    	AppActivity.nativeOnPause();
		    }
		});
	}

	/**
	 * Mirrors onPause: the SDK resume goes on the main looper and the engine resume on the GL
	 * thread.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.onResume();
		    }
		});
		mInstance.runOnGLThread(new Runnable() {
		    @Override
		    public void run() {
		    	AppActivity.nativeOnResume();
		    }
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdkCall.onDestroy();
	}
	
	/**
	 * Forwards to the SDK, then asks the engine again for the orientation and re-applies it after
	 * each configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sdkCall.onConfigurationChanged(newConfig);
		
        if(nativeIsLandScape())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		
	}
	
	/**
	 * Every activity result is passed to the SDK after the default handling.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdkCall.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdkCall.onNewIntent(intent);
	}
	
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, R.string.quavotia_exit_notice, Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {	
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务	
		} else {
			sdkCall.finish();
			finish();
		}
	}
	
	/**
	 * Shows the custom exit dialog. Confirming finishes the SDK before the activity; cancelling
	 * does nothing.
	 */
	private void exitShow() {
		Dialog dialog = new DialogExit(this, new DialogExit.ExitListener(){
			@Override
			public void okLinstener() {
				sdkCall.finish();
				finish();
			}
			
			@Override
			public void cancleLinstener() {}
			
		});
		dialog.show();
	}
	
	/**
	 * Back is always consumed. If the text field is open, it is only hidden. Otherwise the SDK
	 * gets the first say through onExit, and only when that returns false is the custom exit
	 * dialog shown. Other keys return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:
				if(editText != null && editText.getVisibility() == View.VISIBLE) {
					editText.setVisibility(View.GONE);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
					    @Override
					    public void run() {
					    	if(!sdkCall.onExit()) {
					    		exitShow();
					    	}
			            }
			        });
				}
				ret = true;
				break;
		}
		
		return ret;
	}

	/**
	 * Returns the running activity as an Object, or null before appInit.
	 */
	public static Object GetInstance() {

		return mInstance;
	}

	/**
	 * Must run before anything that uses the statics or sdkCall. It reads the channel and the
	 * flags from the manifest meta-data, so appInfo.metaData has to be present.
	 */
	public void appInit() {
		
		mInstance  = this;
		mContext   = this.getContext();
		
		// Display size is captured once here; later rotations do not refresh it.
		displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		
        packageManager   = this.getPackageManager();
        mPackageName     = this.getPackageName();
		try {
			packageInfo = packageManager.getPackageInfo(mPackageName, 0);
			appInfo     = packageManager.getApplicationInfo(mPackageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		mChannel         = appInfo.metaData.getString("SHENLAICHANNEL");
		mUsedUserCenter  = appInfo.metaData.getInt("SHENLAI_UC_USED", 0);
		isShowLogo       = appInfo.metaData.getBoolean("SHENLAI_IS_SHOW_LOGO", false);
		
		webView = new QuavotiaWebView(this);
        // The web view starts at zero size and hidden; openQuavotiaWeb gives it a real layout.
        this.getWindow().addContentView(webView, new FrameLayout.LayoutParams(0, 0, Gravity.CENTER_HORIZONTAL));
        webView.setVisibility(View.GONE);
        
        // A single-line field with a Done action; it stays hidden until openQuavotiaIME shows it.
        editText = new EditText(this);
        this.getWindow().addContentView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setSingleLine(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.clearFocus();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        inputFilter = new QuavotiaInputFilter();
        // Default limit of 10, the same as openIMEMaxlen; openQuavotiaIME replaces it on each
        // call.
        inputFilter.setMaxLen(10);
        InputFilter[] filters = { inputFilter };
        editText.setFilters(filters);
        editText.setVisibility(View.GONE);
        
        // The callback is how SDK results return. Login, logout, pay and account results are
        // stored in callbackData and passed to native code on the GL thread, while exit, init and
        // float-button requests are handled in the activity.
        sdkCall = new SDKCall(mContext, mInstance, new SDKCallback() {
			@Override
			public void sdkExit(Boolean state) {
				if(state) {
					sdkCall.finish();
					finish();
				} else {
					if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
						exitShow();
					}
				}
			}

			@Override
			public void sdkInit(Boolean state) {
				if(state) {
					SDKInit = SDK_INIT_SUCCESS;
				}
				if(SDKInit != SDK_INIT_SUCCESS) {
					if(!state) {
						SDKInit = SDK_INIT_FAILED;
						Toast.makeText(mContext, R.string.quavotia_sdk_init_failed, Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void sdkFastLogin(String data) {
				// Each GL runnable sends its own callback's data; callbackData keeps only the latest.
				callbackData = data;
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeFastLogin(data);
				    }
				});
			}
			
			@Override
			public void sdkLogin(String data) {
				callbackData = data;
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeLogin(data);
				    }
				});
			}
			
			@Override
			public void sdkLogout(String data) {
				callbackData = data;
				if(editText != null && editText.getVisibility() == View.VISIBLE) {
					editText.setVisibility(View.GONE);
				}
				if(webView != null && webView.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
				}
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeLogout(data);
				    }
				});
			}

			@Override
			public void sdkPay(String data) {
				callbackData = data;
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativePay(data);
				    }
				});
			}
			
			@Override
			public void sdkBindAccount(String data) {
				callbackData = data;
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeBindAccount(data);
				    }
				});
			}
			
			@Override
			public void sdkChangeAccount(String data) {
				callbackData = data;
				if(editText != null && editText.getVisibility() == View.VISIBLE) {
					editText.setVisibility(View.GONE);
				}
				if(webView != null && webView.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
				}
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeChangeAccount(data);
				    }
				});
			}
			
			@Override
			public void sdkRelogin(String data) {
				callbackData = data;
				if(editText != null && editText.getVisibility() == View.VISIBLE) {
					editText.setVisibility(View.GONE);
				}
				if(webView != null && webView.getVisibility() == View.VISIBLE) {
					webView.setVisibility(View.GONE);
				}
				mInstance.runOnGLThread(new Runnable() {
				    @Override
				    public void run() {
				    	AppActivity.nativeRelogin(data);
				    }
				});
			}
			
			// Delegates to restartApp, which ends the process.
			@Override
			public void sdkRestartApp() {
				restartApp();
			}
			
			// Float-button requests from the SDK reuse the activity's public methods, which post
			// to the main looper.
			@Override
			public void callCreatFloatButton(String data) {
				creatFloatButton(data);
			}

			@Override
			public void callShowFloatButton() {
				showFloatButton();
			}

			@Override
			public void callHideFloatButton() {
				hideFloatButton();
			}

			@Override
			public void callDestoryFloatButton() {
				destoryFloatButton();
			}
		});
	}
	
	/**
	 * The runnable reads floatButtonData, so if two calls come quickly, the later data is used for
	 * both.
	 */
	public void creatFloatButton(String data) {
		floatButtonData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.createFloatButton(floatButtonData);
            }
        });
	}
	
	public void showFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.showFloatButton();
            }
        });
	}
	
	public void hideFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.hideFloatButton();
            }
        });
	}
	
	public void destoryFloatButton() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.destroyFloatButton();
            }
        });
	}
	
	/**
	 * The outcome is reported through the sdkInit callback, which sets SDKInit.
	 */
	public void sdkInit() {
		sdkCall.init();
	}
	
	/**
	 * While init is in progress, the request is dropped with a waiting toast. After a failure,
	 * init is retried but the login is not, so the caller must ask again. Only after success does
	 * fastLogin reach the SDK.
	 */
	public void sdkFastLogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	if(SDKInit == SDK_INIT_ING) {
			    	Toast.makeText(mContext, R.string.quavotia_sdk_init_waiting, Toast.LENGTH_LONG).show();
			    } else if(SDKInit == SDK_INIT_FAILED) {
			    	Toast.makeText(mContext, R.string.quavotia_sdk_init_failed, Toast.LENGTH_LONG).show();
			    	sdkCall.init();
			    } else {
			    	sdkCall.fastLogin();
			    }
            }
        });
	}
	
	/**
	 * Same gating as sdkFastLogin, ending in sdkCall.login.
	 */
	public void sdkLogin() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	if(SDKInit == SDK_INIT_ING) {
			    	Toast.makeText(mContext, R.string.quavotia_sdk_init_waiting, Toast.LENGTH_LONG).show();
			    } else if(SDKInit == SDK_INIT_FAILED) {
			    	Toast.makeText(mContext, R.string.quavotia_sdk_init_failed, Toast.LENGTH_LONG).show();
			    	sdkCall.init();
			    } else {
			    	sdkCall.login();
			    }
            }
        });
	}
	
	/**
	 * Posted to the main looper, so this returns before the SDK sees the request; the result comes
	 * back through the callback's sdkBindAccount.
	 */
	public void sdkBindAccount(String data) {
		bindAccountData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.bindAccount(data);
            }
        });
	}
	
	/**
	 * The logout result returns through the callback's sdkLogout, which also hides the text field
	 * and web view.
	 */
	public void sdkLogout(String data) {
		logoutData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.logout(data);
            }
        });
	}

	/**
	 * The pay result returns through the callback's sdkPay and goes on to nativePay.
	 */
	public void sdkPay(String data) {
		payData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.pay(data);
            }
        });
	}
	
	/**
	 * Posted to the main looper like the other SDK requests.
	 */
	public void sdkUserCenter(String data) {
		userCenterData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.userCenter(data);
            }
        });
	}
	
	public void sdkChangeAccount(String data) {
		changeAccountData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.changeAccount(data);
            }
        });
	}
	
	/**
	 * For 1001001001_ADMONGOJOY, the call is posted to the main looper; other channels call the
	 * SDK directly on the caller's thread.
	 */
	public void sdkRegisterData(String data) {
		registerData = data;
		if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			    @Override
			    public void run() {
			    	sdkCall.registerData(data);
	            }
	        });
		} else {
			sdkCall.registerData(registerData);
		}
	}
	
	/**
	 * Writes Message.txt with the version, the channel and the serverIP, sessionKey, signKey and
	 * androidDCK values from data. It then starts QuavotiaPushServiceOnline and forwards data to
	 * the SDK, using the same channel split as sdkRegisterData.
	 */
	@SuppressLint("SdCardPath")
	public void sdkLoginData(String data) {
		loginData = data;
		File f = new File("/data/data/" + mInstance.getPackageName()
				+ "/Message.txt");
		
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			
			// Parsing happens after the file is created, so bad JSON or a missing key leaves the
			// file as it was (empty if just created). The exception is only printed, and the
			// service still starts.
			JSONObject jsonData = new JSONObject(data);
			JSONObject jsonMessage = new JSONObject();
			
			jsonMessage.put("versionCode", packageInfo.versionCode);
			jsonMessage.put("versionName", packageInfo.versionName);
			jsonMessage.put("serverIP", jsonData.getString("serverIP"));
			jsonMessage.put("sessionKey", jsonData.getString("sessionKey"));
			jsonMessage.put("signKey", jsonData.getString("signKey"));
			jsonMessage.put("androidDCK", jsonData.getString("androidDCK"));
			jsonMessage.put("quavotiaChannel", mChannel);

			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(f));
			bufferedWriter.write(jsonMessage.toString());
			bufferedWriter.newLine();
			bufferedWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent serviceIntent = new Intent(mInstance, QuavotiaPushServiceOnline.class);
		mInstance.startService(serviceIntent);
		
		if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			    @Override
			    public void run() {
			    	sdkCall.loginData(data);
	            }
	        });
		} else {
			sdkCall.loginData(loginData);
		}
	}
	
	/**
	 * Same channel split as sdkRegisterData.
	 */
	public void sdkLevelupData(String data) {
		levelupData = data;
		if(mChannel.equalsIgnoreCase("1001001001_ADMONGOJOY")) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			    @Override
			    public void run() {
			    	sdkCall.levelupData(data);
	            }
	        });
		} else {
			sdkCall.levelupData(levelupData);
		}
	}
	
	/**
	 * Always posted, for every channel.
	 */
	public void sdkShareData(String data) {
		shareData = data;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	sdkCall.shareData(data);
            }
        });
	}
	
	/**
	 * Not posted: the SDK is called on whatever thread invokes this method.
	 */
	public void sdkExtraData(String data) {
		sdkCall.extraData(data);
	}
	
    /**
     * Asked on create and on each configuration change to choose between landscape and portrait.
     */
    private static native boolean nativeIsLandScape();

    /**
     * True turns on the network check in onCreate.
     */
    private static native boolean nativeIsDebug();

    /**
     * Called from the sdkRelogin callback on the GL thread.
     */
    public static native void nativeRelogin(String data);

    private static native void nativeOnPause();

    private static native void nativeOnResume();

    private static native void nativeFastLogin(String data);

    private static native void nativeLogin(String data);
	
    private static native void nativePay(String data);

    private static native void nativeBindAccount(String data);

    private static native void nativeLogout(String data);

    private static native void nativeChangeAccount(String data);

    /**
     * Receives the {text, len} JSON on every edit after opening, and again when Done or Enter
     * closes the field.
     */
    private static native void nativeIMEInput(String data);
}

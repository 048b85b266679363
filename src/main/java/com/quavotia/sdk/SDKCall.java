/*
 * Connects the game to the UC game SDK. The game calls init, login, pay, logout and the
 * float-button methods, and each SDK listener turns its status code into a call on the SDKCallback
 * passed to the constructor. The constructor stores the context, the activity and itself in static
 * fields, so every listener and every forwarder goes through the most recently built instance.
 * init must run before the other calls because it configures the SDK and registers the listener
 * that reports logouts. Requests arrive as JSON strings read through JsonData, and results go back
 * as JSON strings built with the keys in SDKConfig.
 */
package com.quavotia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCall {
	
	/**
	 * Shared by all instances and overwritten by each constructor call. The SDK calls use the
	 * activity, and pay uses the context.
	 */
	private static Context mContext = null;
	private static Activity mActivity = null;
	private static SDKCall mInstance = null;
	/**
	 * Order id of the latest pay request; payEnd includes it in its result.
	 */
	public String quavotiaOrder  = "";
	
	private SDKCallback sdkCallback;
	
    /**
     * Each forwarder calls the callback of mInstance, not of this object, so a callback can fire
     * only after the constructor has run at least once.
     */
    public void sdkCallInit(Boolean b) {
		mInstance.sdkCallback.sdkInit(b);
	}
	public void sdkCallExit(Boolean b) {
		mInstance.sdkCallback.sdkExit(b);
	}
	public void sdkCallFastLogin(String token) {
		mInstance.sdkCallback.sdkFastLogin(token);
	}
	public void sdkCallLogin(String data) {
		mInstance.sdkCallback.sdkLogin(data);
	}
	
	public void sdkCallBindAccount(String data) {
		mInstance.sdkCallback.sdkBindAccount(data);
	}
	
	public void sdkCallLogout(String data) {
		mInstance.sdkCallback.sdkLogout(data);
	}
	
	public void sdkCallPay(String order) {
		mInstance.sdkCallback.sdkPay(order);
	}
	
	public void sdkCallChangeAccount(String token) {
		mInstance.sdkCallback.sdkChangeAccount(token);
	}
	
	public void sdkCallRelogin(String relogin) {
		mInstance.sdkCallback.sdkRelogin(relogin);
	}
	
	public void sdkCallRestartApp() {
		mInstance.sdkCallback.sdkRestartApp();
	}
	
	public void callCreatFloatButton(String data) {
		mInstance.sdkCallback.callCreatFloatButton(data);
	}
	
	public void callShowFloatButton() {
		mInstance.sdkCallback.callShowFloatButton();
	}
	
	public void callHideFloatButton() {
		mInstance.sdkCallback.callHideFloatButton();
	}
	
	public void callDestoryFloatButton() {
		mInstance.sdkCallback.callDestoryFloatButton();
	}
	
	public SDKCall(Context sdkcontext, Activity sdkactivity, SDKCallback sdkCallback){
		mContext = sdkcontext;
		mActivity = sdkactivity;
		mInstance = this;
		mInstance.sdkCallback = sdkCallback;
  	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Asks the SDK to run its exit flow and returns true at once. The outcome arrives later in the
	 * listener.
	 */
	public boolean onExit() {
    	//Ucgame exit.
    	final UCCallbackListener<String> exitListener = new UCCallbackListener<String>() { 	
    	
    		@Override
    		public void callback(int statuscode, String data)
    		{
    			 // Only -703 and -702 reach the game. On -702 the float button is destroyed before
    			 // sdkExit(true) is sent, and any other code is ignored.
    			 if (-703 == statuscode) 
    			 {
    				 //退出被取消
    				 mInstance.sdkCallExit(false);
    			 }
    			 else if(-702 == statuscode)
    			 {
    				mInstance.callDestoryFloatButton();
	    			mInstance.sdkCallExit(true);
	    		 }
			}
    	};

    	UCGameSDK.defaultSDK().exitSDK(mActivity, exitListener);
		return true;
	}
	
	public void finish() {
	}

    /**
     * Destroys the float button through the callback, then System.exit(0) ends the whole process,
     * so nothing after this call runs.
     */
    public void onDestroy() {
    	mInstance.callDestoryFloatButton();
		System.exit(0);
	}

	public void onConfigurationChanged (Configuration newConfig) {
	}
	
	/**
	 * Shows the float button again after every activity result, whatever the request or result
	 * code.
	 */
	public void onActivityResult(int requestCode, int resuleCode, Intent data) {
		mInstance.callShowFloatButton();
	}
	
	public void onNewIntent(Intent intent) {
	}
	
    /**
     * 调用此方法发起sdk初始化请求
     */
	public void init() {
		try {
			// The ids come from SDKConfig and are 0 unless they are set there before this call.
			GameParamInfo gpi = new GameParamInfo();
			gpi.setCpId(SDKConfig.UC_CPID);
			gpi.setGameId(SDKConfig.UC_GAME_ID);
			gpi.setServerId(SDKConfig.UC_SERVER_ID);
			gpi.setFeatureSwitch(new FeatureSwitch(true, false));
			UCGameSDK.defaultSDK().setOrientation(UCOrientation.LANDSCAPE);
			UCGameSDK.defaultSDK().setLoginUISwitch(UCLoginFaceType.USE_WIDGET);
			// Only codes -100 and 0 reach the game, as sdkInit(false) and sdkInit(true); the
			// listener ignores every other code.
			UCGameSDK.defaultSDK().initSDK(mActivity, UCLogLevel.DEBUG, SDKConfig.UC_DEBUG_MODE, gpi,
				new UCCallbackListener<String>() {
					@Override
					public void callback(int code, String msg) {
						switch (code) {
						case -100:
							//SDK初始化失败
							mInstance.sdkCallInit(false);
							break;
						case 0:
							//SDK初始化成功
							mInstance.sdkCallInit(true);
							break;
						default:
							break;
						}
					}
		        }
			);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This block runs even if initialization above threw, because both catches only print the
		// exception.
		try {
			UCGameSDK.defaultSDK().setLogoutNotifyListener(	
				new UCCallbackListener<String>() {
	
					@Override
					public void callback(int statuscode, String data) {
						String s = "游戏接收到用户退出通知: " + data + ", " + statuscode;
						Log.w("SDKTAG", s);
						
						// The three checks test distinct codes, so at most one of them fires;
						// other codes are only logged.
						if (statuscode == -10)
						{
							//SDK初始化失败
							mInstance.sdkCallInit(false);
						}
						
						if (statuscode == 0) {
							//成功
							mInstance.callDestoryFloatButton();
							JSONObject objData = new JSONObject();
							try {
								objData.put(SDKConfig.STATE, SDKConfig.STATE_SUCCESS);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The game gets a JSON object that holds only the state key, set to
							// success here and to failed for -2.
							mInstance.sdkCallLogout(objData.toString());
						}
						
						if(statuscode == -2){
							//失败
							JSONObject objData = new JSONObject();
							try {
								objData.put(SDKConfig.STATE, SDKConfig.STATE_FAILED);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mInstance.sdkCallLogout(objData.toString());
						}
					}
	            }
			);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}
	    
    /**
     * 创建悬浮按钮
     */
	public void createFloatButton(String data) {
        try {
        	// Any creation exception is printed and is not reported to the game.
        	UCGameSDK.defaultSDK().createFloatButton(mActivity,new UCCallbackListener<String>() {
        	
            	@Override
            	public void callback(int statuscode, String data) {
        		}
        	});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		} catch (UCFloatButtonCreateException e) {
			e.printStackTrace();
		}            
	}
    
    /**
     * 展示悬浮按钮
     */    
    public void showFloatButton() {
    	try {
			UCGameSDK.defaultSDK().showFloatButton(mActivity, 100, 0, true);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 隐藏悬浮按钮
     */    
    public void hideFloatButton() {
    	try {
			// Hiding uses the same show call, with the last argument false instead of true.
			UCGameSDK.defaultSDK().showFloatButton(mActivity, 100, 0, false);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * 销毁悬浮按钮
     */    
    public void destroyFloatButton() {
    	UCGameSDK.defaultSDK().destoryFloatButton(mActivity);
	}

    /**
     * 快速登陆
     */
    public void fastLogin() {
    	//对应游戏聚合SDK 快速登陆
    }
    
    /**
     * 调用此方法发起登陆请求
     */
	public void login() {
        try {
        	UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
        		@Override
				public void callback(int code, String msg) {
        			Log.w("SDKTAG","UCGameSdk登录接口返回数据:code=" + code + ",msg=" + msg);

        			// On code 0 the session id from getSid becomes the token. The result JSON
        			// holds state success and that token, and the float button is then created and
        			// shown through the callback.
        			if (code == 0) {
        				String sid = UCGameSDK.defaultSDK().getSid();
        				JSONObject objData = new JSONObject();
        				try {
        					objData.put(SDKConfig.STATE, SDKConfig.STATE_SUCCESS);
        					objData.put(SDKConfig.TOKEN, sid);
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        				mInstance.sdkCallLogin(objData.toString());
        				mInstance.callCreatFloatButton("");
        				mInstance.callShowFloatButton();
        			}
        			// -10 is passed to the game as a failed init; every other code, including
        			// failures, is only logged.
        			if (code == -10) {
        				//SDK初始化失败
        				mInstance.sdkCallInit(false);
        			}
        		}
        	};
        	
            //登陆调用
        	UCGameSDK.defaultSDK().login(mActivity, loginCallbackListener);
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
		}
	}

    /**
     * 绑定账号,无此功能不处理
     */
	public void bindAccount(String data) {
		//UC SDK不提供
	}

    /**
     * 游戏注销
     */
	public void logout(String str) {
        try {
			// The outcome is reported only by the logout listener that init registers, and a
			// listener exception thrown here is dropped without output.
			UCGameSDK.defaultSDK().logout();
		} catch (UCCallbackListenerNullException e) {
		}
	}

    /**
     * 调用此方法发起支付请求
     */
	public void pay(String data) {
		JsonData jsonData = new JsonData(data);
		// payEnd reports whatever quavotiaOrder holds when the result arrives.
		quavotiaOrder = jsonData.getOrder();

		PaymentInfo pInfo = new PaymentInfo();
		// The game's order id goes in as the custom info. The amount is the product price cast to
		// float, so 6.0 becomes 6.0f, and the level is sent as a string.
		pInfo.setCustomInfo(quavotiaOrder);
		pInfo.setServerId(SDKConfig.UC_SERVER_ID);
		pInfo.setRoleId(jsonData.getPlayerID());
		pInfo.setRoleName(jsonData.getPlayerName());
		pInfo.setGrade(jsonData.getPlayerLevel()+"");
		pInfo.setNotifyUrl(jsonData.getNotifyUrl());
		pInfo.setAmount((float) jsonData.getProductPrice());

		try {
			UCGameSDK.defaultSDK().pay(mContext, pInfo,
					new UCCallbackListener<OrderInfo>() {

						@Override
						public void callback(int statudcode, OrderInfo orderInfo) {
							Log.w("SDKTAG","pay result: " +statudcode);
							// On -10 init runs again and no pay result reaches the game. Codes 0
							// and -2 end in payEnd, and any other code is only logged.
							if (statudcode == -10)
							{
								//SDK初始化失败，重新初始化
								SDKCall.this.init();
							}
							
							//成功
							if (statudcode == 0) {
								mInstance.payEnd(true);
							}
		
							//失败
							if(statudcode == -2)
							{
								mInstance.payEnd(false);
							}
						}
			});
		} catch (UCCallbackListenerNullException e) {
			e.printStackTrace();
			Log.w("SDKTAG","error: " + e.getMessage());
		} 
	}
    
	/**
	 * 游戏支付结束时调用
	 */
	public void payEnd(boolean paySuccess) {
		// The result JSON holds state (success or failed) and the order from quavotiaOrder. For
		// example, it holds success with order A1 when the last pay call read order A1.
		JSONObject objData = new JSONObject();
		try {
			if (paySuccess) {
				objData.put(SDKConfig.STATE, SDKConfig.STATE_SUCCESS);
				// The toast is posted with runOnUiThread so that it shows on the UI thread,
				// whatever thread calls payEnd.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, R.string.sdk_pay_result_success, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				objData.put(SDKConfig.STATE, SDKConfig.STATE_FAILED);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(mActivity, R.string.sdk_pay_result_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
			objData.put(SDKConfig.ORDER, quavotiaOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mInstance.sdkCallPay(objData.toString());
	}
	
    /**
     * 进入用户中心,UC中无用户中心
     */
	public void userCenter(String data) {
		//UC无用户中心
	}
	
	/**
	 * 切换账号
	 */
	public void changeAccount(String data) {
		//内部处理
	}

    /**
     * 注册时调用,SDK扩展
     */
	public void registerData(String data) {
		// Parses the data but sends nothing to the SDK; levelupData, shareData and extraData do
		// the same.
		JsonData jsonData = new JsonData(data);
	}
	
    /**
     * UC修改用户数据接口
     */
	public void loginData(String data) {
		// Sends the player's zone through notifyZone, then sends the same role data as
		// loginGameRole extended data.
		JsonData jsonData = new JsonData(data);
		UCGameSDK.defaultSDK().notifyZone(jsonData.getServerName(), jsonData.getPlayerID(), jsonData.getPlayerName());
				
		try {
			JSONObject jsonExData = new JSONObject();
			//进入游戏角色时调用，必填 角色Id
			jsonExData.put("roleId", jsonData.getPlayerID());
			//必填 角色名
			jsonExData.put("roleName", jsonData.getPlayerName());
			//必填 角色等级
			jsonExData.put("roleLevel", jsonData.getPlayerLevel()+"");
			//必填 所在区域Id
			jsonExData.put("zoneId", jsonData.getServerID());
			//必填  所在区域名称
			jsonExData.put("zoneName", jsonData.getServerName());

			UCGameSDK.defaultSDK().submitExtendData("loginGameRole", jsonExData);
			// Logged only when every put and the submit finish without an exception; any exception
			// skips this line and is printed.
			Log.w("SDKTAG","提交游戏扩展数据功能调用成功");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 升级是调用,SDK扩展
     */
	public void levelupData(String data) {
		JsonData jsonData = new JsonData(data);
		
	}
    
    /**
     * 分享行为调用,SDK扩展
     */
	public void shareData(String data) {
		JsonData jsonData = new JsonData(data);
	}
	
    /**
     * 扩展方法,SDK扩展
     */
	public void extraData(String data) {
		JsonData jsonData = new JsonData(data);
	}

} //SDKCall

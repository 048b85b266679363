/*
 * Holds mutable static settings: the UC ids and debug flag that SDKCall reads in init and pay, and
 * the JSON keys and state values for results sent to the game.
 */
package com.quavotia.sdk;

public class SDKConfig
{  
	//uc config
    public static int UC_CPID= 0;  //YOUR_UC_CP_ID
    public static int UC_GAME_ID= 0;  //YOUR_UC_GAME_ID
    public static int UC_SERVER_ID= 0;
    public static boolean UC_DEBUG_MODE = false;

	//返回值相关的key
	public static String ORDER 	= "order";	//支付订单号
	public static String STATE 	= "state";	//SDK 状态
	public static String STATE_SUCCESS 	= "success";
	public static String STATE_FAILED	= "failed";

	public static String TOKEN	= "token";
	
}

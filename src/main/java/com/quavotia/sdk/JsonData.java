/*
 * Wraps one JSON string and reads typed fields from it on demand. The constructor parses once;
 * each getter looks up its own key on every call, stores the value in the matching field and
 * returns that field. When a key is missing or holds the wrong type, the exception is printed and
 * the field keeps its last value, so a failed first read returns the default (0, 0.0 or an empty
 * string). SDKCall builds one of these for each request string it gets from the game.
 */
package com.quavotia.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {

	/**
	 * Each field holds the last successful read of its key and starts at the default that a failed
	 * first read returns.
	 */
	private int 	serverID 	= 0;
	private String 	serverName 	= "";
	private String 	platformUID = "";
	
	private String 	playerID 	= "";
	private String 	playerName 	= "";
	private int 	playerLevel = 0;
	private int 	playerVIP 	= 0;
	private int 	playerCoin 	= 0;
	private int 	playerDiamond= 0;

	private String 	battleType 	= "";
	private int 	battleRank 	= 0;

	private String 	productID 	= "";
	private String 	productName	= "";
	private String	productDes 	= "";
	private int 	productNum 	= 0;
	private double 	productPrice= 0.0;

	private String 	order 		= "";
	private String 	orderTime 	= "";
	private String 	notifyUrl	= "";
	
	private String 	extra 		= "";
	/**
	 * Parsed form of the constructor argument; it stays null if the string is not valid JSON.
	 */
	private JSONObject jsonData = null;
	
	public JsonData(String info)
	{
		try {
			jsonData = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: for {"serverID":3} this returns 3. For {} it prints the exception and returns 0, or
	 * the value from an earlier successful call on this same object.
	 */
	public int getServerID()
	{
		try {
			serverID = jsonData.getInt("serverID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverID;
	}

	public String getServerName()
	{
		try {
			serverName = jsonData.getString("serverName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return serverName;
	}

	public String getPlatformUID()
	{
		try {
			platformUID = jsonData.getString("platformUID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return platformUID;
	}

	/**
	 * pay uses this as the role id, and loginData uses it both for the zone notice and as the
	 * extended-data roleId.
	 */
	public String getPlayerID() {
		try {
			playerID = jsonData.getString("playerID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerID;
	}

	public String getPlayerName() {
		try {
			playerName = jsonData.getString("playerName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerName;
	}
	
	/**
	 * pay and loginData append "" to turn this into a string, so level 12 is sent as "12".
	 */
	public int getPlayerLevel() {
		try {
			playerLevel = jsonData.getInt("playerLevel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerLevel;
	}
	
	public int getPlayerVIP() {
		try {
			playerVIP = jsonData.getInt("playerVIP");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerVIP;
	}
	
	public int getPlayerCoin() {
		try {
			playerCoin = jsonData.getInt("playerCoin");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerCoin;
	}
	
	public int getPlayerDiamond() {
		try {
			playerDiamond = jsonData.getInt("playerDiamond");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return playerDiamond;
	}
	
	public String getBattleType() {
		try {
			battleType = jsonData.getString("battleType");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return battleType;
	}
	
	public int getBattleRank() {
		try {
			battleRank = jsonData.getInt("battleRank");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return battleRank;
	}
	
	public String getProductID() {
		try {
			productID = jsonData.getString("productID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productID;
	}
	
	public String getProductName() {
		try {
			productName = jsonData.getString("productName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productName;
	}
	
	public String getProductDes() {
		try {
			productDes = jsonData.getString("productDes");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productDes;
	}
	
	public int getProductNum() {
		try {
			productNum = jsonData.getInt("productNum");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productNum;
	}
	
	/**
	 * Read as a double; pay narrows it to float for the payment amount.
	 */
	public double getProductPrice() {
		try {
			productPrice = jsonData.getDouble("productPrice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return productPrice;
	}
	
	/**
	 * Value under the key "order"; pay stores it so that payEnd can send it back to the game.
	 */
	public String getOrder() {
		try {
			order = jsonData.getString("order");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return order;
	}
	
	public String getOrderTime() {
		try {
			orderTime = jsonData.getString("orderTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return orderTime;
	}
	
	public String getNotifyUrl() {
		try {
			notifyUrl = jsonData.getString("notifyUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notifyUrl;
	}
	
	public String getExtra() {
		try {
			extra = jsonData.getString("extra");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return extra;
	}
	
} //JsonData

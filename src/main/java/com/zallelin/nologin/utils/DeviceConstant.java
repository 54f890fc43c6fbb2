/*
 * Shared constants: string keys for preference entries such as distance unit, time mode, per-app
 * notification switches and stored user and device details, plus integer codes for band models.
 */
package com.zallelin.nologin.utils;

public class DeviceConstant {
	public static final String KEY_DISTANCE_UNITMODE="DISTANCE_UNITMODE";
	public static final String KEY_TIME_MODE="DISTANCE_TIME_MODE";
	public static final String KEY_WHATSAPP_ENABLE="WHATSAPP_ENABLE";
	public static final String KEY_FACEBOOK_ENABLE="FACEBOOK_ENABLE";
	public static final String KEY_TWITTER_ENABLE="TWITTER_ENABLE";
	public static final String KEY_countryCode="countryCode";
	//手环型号
	public static final	int DEVICE_J064=0;
	public static final	int DEVICE_J055=1;
	public static final	int DEVICE_B005=2;
	public static final	int DEVICE_J080=3;
	public static final	int DEVICE_J087=4;
	public static final	int DEVICE_B018=5;
	public static final	int DEVICE_B018_PLUS=6;
	public static final	int DEVICE_J080_PLUS=7;//GOGO+

	public static final String DEVICE_NAME="device_name";
	//================ Notification ================
	public static final String SP_QQ = "zallelin_qq";
	public static final String SP_NOTIFICATION_MAIN = "zallelin_NOTIFICATION_MAIN";
	public static final String SP_WECHART = "zallelin_wechart";
	public static final String userId="user_id";
	public static final String spAge="userinfo_age";
	public static final String spName="zallelin_userinfo";
	public static final String spBaseHeartValue="heart_baseValue";
	/**
	 * Unlike the identifier-style keys around them, these two and DEFUALT_USER_NAME hold readable
	 * text.
	 */
	public static final String DEVICE_NAME_j080_PLUS="J-Style GOGO+";
	public static final String DEVICE_NAME_B018_PLUS="Zallelin heart+";
	public static final String DEFUALT_USER_NAME = "Demo Fitness";
	public static final String DEVICE_TYPE="device_type";
	public static final String DEVICE_MAC="address";
}

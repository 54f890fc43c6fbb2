/*
 * Keeps the chosen band type and moves it to and from the SP_NAME preferences under its own key.
 * Loading builds a fresh object; saving writes the current field, so a setDeviceType change is
 * kept only once saved.
 */
package com.zallelin.nologin.common;

import android.content.Context;

import com.zallelin.nologin.utils.SharePrefenceUtils;

/**
 * The user's saved settings. The band type is "" until a band is chosen.
 */
public class UserInfo {
	/**
	 * Own key, so it shares the preferences file with the other settings without clashing.
	 */
	private static final String KEY_DEVICE_TYPE = "userinfo_device_type";
	private String deviceType = "";

	public static UserInfo getUserInfoFromSharedPreferences(Context context) {
		UserInfo userInfo = new UserInfo();
		String deviceType = new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME).getSpString(KEY_DEVICE_TYPE);
		// A key never saved reads as null here, and the type then stays "".
		if (deviceType != null) {
			userInfo.deviceType = deviceType;
		}
		return userInfo;
	}

	public void saveUserInfoToSharedPreferences(Context context) {
		new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME).setSpString(KEY_DEVICE_TYPE, deviceType);
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}

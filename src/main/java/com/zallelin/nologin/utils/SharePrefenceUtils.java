package com.zallelin.nologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one SharedPreferences file. A key never written reads as null, 0 or false. The
 * keys are those that DeviceConstant names for the same data.
 */
public class SharePrefenceUtils {
	public static final String SP_NAME = DeviceConstant.spName;
	public static final String IS_FIRST = "is_first";
	public static final String DEVICE_TYPE = DeviceConstant.DEVICE_TYPE;
	public static final String DEVICE_MAC = DeviceConstant.DEVICE_MAC;
	public static final String DEVICE_NAME = DeviceConstant.DEVICE_NAME;
	public static final String LAST_DAY = "last_day";
	public static final String BRAND_NAME = "brand_name";
	private SharedPreferences sp;

	public SharePrefenceUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getSpString(String key) {
		return sp.getString(key, null);
	}

	public void setSpString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int getSpInteger(String key) {
		return sp.getInt(key, 0);
	}

	public void setSpInteger(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public boolean getSpBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public void setSpBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}
}

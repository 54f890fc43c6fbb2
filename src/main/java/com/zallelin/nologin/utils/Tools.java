package com.zallelin.nologin.utils;

public class Tools {
	/** True while ChoseDeviceActivity is open. */
	public static boolean isChoice = false;
}

package com.zallelin.nologin.utils;

public class Tools {
	/** True while ChoseDeviceActivity is open. */
	public static boolean isChoice = false;

	/**
	 * The version part of a band's name, the text after its last "V" ("1.3" for "Nuband V1.3"), or
	 * "" when the name is null or has none.
	 */
	public static String getVersionByName(String name) {
		if (name == null) {
			return "";
		}
		int index = name.toUpperCase().lastIndexOf('V');
		return index < 0 ? "" : name.substring(index + 1);
	}
}

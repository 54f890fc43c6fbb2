package com.zallelin.nologin.utils;

/**
 * Reads values out of the band's report bytes.
 */
public class ResolveData {
	/** The low four bits of a report byte. */
	public static int getLowValue(byte value) {
		return value & 0x0f;
	}
}

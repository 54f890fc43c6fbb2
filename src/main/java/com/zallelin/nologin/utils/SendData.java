package com.zallelin.nologin.utils;

import java.util.Calendar;

/**
 * The band's command frames: 16 bytes, the command first, its values after it, and byte 15 the
 * low byte of the sum of bytes 0 to 14. The band answers a query with the command it got.
 */
public class SendData {
	private static final int SET_TIME = 0x01;
	private static final int RESET_FACTORY = 0x12;
	private static final int RESTART = 0x2e;
	private static final int SET_TIME_MODE = 0x37;
	private static final int GET_TIME_MODE = 0x38;
	private static final int SET_HAND_STATUS = 0x3a;
	private static final int GET_HAND_STATUS = 0x3b;
	private static final int SET_DISTANCE_UNIT = 0x4e;
	private static final int GET_DISTANCE_UNIT = 0x4f;
	private static final int SET_ROTATE_STATE = 0x50;
	private static final int GET_ROTATE_STATE = 0x51;
	private static final int GET_DISPLAY_STATE = 0x92;
	private static final int SET_DISPLAY_STATE = 0x93;

	private static byte[] frame(int command, int... values) {
		byte[] value = new byte[16];
		value[0] = (byte) command;
		for (int i = 0; i < values.length; i++) {
			value[i + 1] = (byte) values[i];
		}
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += value[i];
		}
		value[15] = (byte) sum;
		return value;
	}

	/** The phone's date and time: year of the century, month, day, hour, minute, second. */
	public static byte[] sendTime() {
		Calendar c = Calendar.getInstance();
		return frame(SET_TIME, c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	}

	public static byte[] resetFactoryMode() {
		return frame(RESET_FACTORY);
	}

	public static byte[] reStart() {
		return frame(RESTART);
	}

	/** 0 for 12-hour time, 1 for 24-hour time. */
	public static byte[] setTimeMode(int mode) {
		return frame(SET_TIME_MODE, mode);
	}

	public static byte[] getTimeMode() {
		return frame(GET_TIME_MODE);
	}

	/** The hand light on or off, and the hand: 0 right, 1 left. */
	public static byte[] setHandStatus(boolean on, int hand) {
		return frame(SET_HAND_STATUS, on ? 1 : 0, hand);
	}

	public static byte[] getHandLightStatus() {
		return frame(GET_HAND_STATUS);
	}

	/** 0 for km, 1 for mile. */
	public static byte[] setDistanceUnit(int unit) {
		return frame(SET_DISTANCE_UNIT, unit);
	}

	public static byte[] getDistanceUnit() {
		return frame(GET_DISTANCE_UNIT);
	}

	/** 1 turns rotation on, 0 off. */
	public static byte[] setRotateState(int state) {
		return frame(SET_ROTATE_STATE, state);
	}

	public static byte[] getRotateState() {
		return frame(GET_ROTATE_STATE);
	}

	/** 0 horizontal, 1 vertical. */
	public static byte[] setDisplayState(int state) {
		return frame(SET_DISPLAY_STATE, state);
	}

	public static byte[] getDisplayState() {
		return frame(GET_DISPLAY_STATE);
	}
}

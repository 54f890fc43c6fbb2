/*
 * A serializable holder for one integer message code, set at construction and read back unchanged.
 */
package com.zallelin.nologin.javabeans;

import java.io.Serializable;

/** The account server's answer. */
public class HttpReturn implements Serializable {
	private int msgCode;

	public HttpReturn(int msgCode) {
		this.msgCode = msgCode;
	}

	public int getMsgCode() {
		return msgCode;
	}
}

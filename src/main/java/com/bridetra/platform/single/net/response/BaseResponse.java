/*
 * Base of every parsed reply. HttpClient sets errorCode on each one, so every subclass carries the
 * shared error field.
 */
package com.bridetra.platform.single.net.response;

/**
 * 服务器应答的公共部分：错误码，0表示成功
 */
public class BaseResponse {

	private int errorCode;

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

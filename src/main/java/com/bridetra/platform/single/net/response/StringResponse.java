/*
 * Response carrying a single text value, which stays null until it is set.
 */
package com.bridetra.platform.single.net.response;

public class StringResponse extends BaseResponse{
	private String text;

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}

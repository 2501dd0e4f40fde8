/*
 * Response that carries nothing beyond what BaseResponse holds.
 */
package com.bridetra.platform.single.net.response;

public class EmptyResponse extends BaseResponse{
	public EmptyResponse() {
		super();
	}
}

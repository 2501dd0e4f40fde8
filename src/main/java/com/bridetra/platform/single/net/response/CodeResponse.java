/*
 * Response holding one integer code, which stays zero until it is set.
 */
package com.bridetra.platform.single.net.response;

public class CodeResponse extends BaseResponse {
    int code;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

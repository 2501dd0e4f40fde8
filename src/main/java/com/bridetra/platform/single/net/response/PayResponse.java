/*
 * Holds the result of an order query: a trade number, a message and an integer status.
 * PaymentOrder and OrderSyncTask read status 3 as finished and 2 as failed.
 */
package com.bridetra.platform.single.net.response;

public class PayResponse extends BaseResponse {
    String tradeNo;
    String message;
    int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Response wrapping a single order info object, which stays null until setOrderInfo runs.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.model.OrderInfo;

public class OrderResponse extends BaseResponse {
    private OrderInfo orderInfo;

    public void setOrderInfo(OrderInfo info) {
        orderInfo = info;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }
}

/*
 * Checks a list of stored orders against the server one at a time. The background step queries the
 * first order. Each response then stores a final status, reports finished orders to the platform's
 * order callback and queries the next order. The fields orders, currentOrder and currentIndex
 * carry the state across callbacks, so one instance handles one list. onRequestFailed does
 * nothing, so a failed request ends the chain at that order.
 */
package com.bridetra.platform.single.order.task;

import android.content.Context;
import android.os.AsyncTask;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.database.OrderDatabase;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.order.PaymentOrder;

import java.util.ArrayList;

public class OrderSyncTask extends AsyncTask implements HttpCallback {

    /**
     * Queries the server status of the given orders one after another.
     *
     * @param args the order list and a context
     * @return always null
     */
    @Override
    protected Object doInBackground(Object... args) {
        // The arguments are positional: the order list first, then a context. A null context
        // throws before any request is sent.
        orders = (ArrayList<PaymentOrder>) args[0];
        this.context = (Context) args[1];
        if (null == this.context) {
            throw new NullPointerException("Context can not be null");
        }
        if (null == orders || orders.size() < 1) {
            return null;
        }
        // Returns right after sending the first query; the rest of the work runs in onResponse.
        loadOrder(currentIndex);
        return null;
    }

    private void loadOrder(int i) {
        currentOrder = orders.get(i);
        // A null entry sends no query. Because only onResponse moves the index forward, the orders
        // after that entry are never checked.
        if (null != currentOrder) {
            queryOrder(currentOrder);
        }
    }

    private void queryOrder(PaymentOrder order) {
        String body = OrderRequestBuilder.getInstance().buildQueryOrderBody(order.orderId);
        HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4, body,
                this);
    }

    @Override
    public void onRequestFailed(int requestType, int orderType, int code, String message) {

    }

    @Override
    public void onResponse(int requestType, BaseResponse response, final int subType) {
        PayResponse payResponse = (PayResponse) response;
        String status = payResponse.getStatus() + "";
        if (payResponse.getErrorCode() == 0) {
            // Status "3" updates the row and passes id, item and price to the order callback;
            // status "2" only updates the row.
            if (status.equals("3") || status.equals("2")) {
                OrderDatabase.getInstance(context).updateStatus(currentOrder.orderId, status);
                if (status.equals("3")) {//订单finish
                    if (null != DKPlatform.getInstance().getOrderCallback()) {
                        DKPlatform.getInstance().getOrderCallback().onOrderPaymentSuccess(currentOrder.orderId,
                                currentOrder.itemId, currentOrder.price);
                    }
                }
            }
        }
        // Loads the next order only while one remains. For example, with three orders the
        // responses for indexes 0 and 1 each load the next order, and the response for index 2
        // ends the run.
        if (currentIndex < orders.size() - 1) {
            loadOrder(++currentIndex);
        }
    }

    @Override
    public void onProgress(long progress, long total, int subType) {

    }

    ArrayList<PaymentOrder> orders = null;
    PaymentOrder currentOrder = null;
    int currentIndex = 0;
    Context context;

    @Override
    public void onEvent(HttpCallback.RequestState requestStatus, int subType) {

    }

}

/*
 * Represents one payment order and carries it from start to end. The order is stored in
 * OrderDatabase, submitted to the makeOrder endpoint, polled through queryOrderStatus, and
 * resolved by reporting success or failure to the platform's payment callback. Status is a string
 * in which "3" means finished and "2" means failed. Each resolving path writes the status to the
 * database, closes the progress dialog and notifies the optional PaymentCallback. The public flags
 * paid, smsBlocked and timedOut are set from outside and steer how a query response is handled. As
 * a Runnable, the order waits 30 seconds and then confirms itself unless it was marked paid or
 * blocked.
 */
package com.bridetra.platform.single.order;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.database.OrderDatabase;
import com.bridetra.platform.single.request.OrderRequestBuilder;
import com.bridetra.platform.single.net.HttpCallback;
import com.bridetra.platform.single.net.HttpClient;
import com.bridetra.platform.single.net.response.BaseResponse;
import com.bridetra.platform.single.net.response.PayResponse;
import com.bridetra.platform.single.config.PayConfig;
import com.bridetra.platform.single.util.DeviceUtils;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.Serializable;

public class PaymentOrder implements HttpCallback, PaymentListener, OrderListener, Serializable, Runnable {

    /**
     * Reads columns by position, so the query behind this cursor must select orderId, channel,
     * price, itemId, itemName, status, description and payload in exactly this order. This
     * constructor does not set context.
     */
    public PaymentOrder(Cursor cursor) {
        orderId = cursor.getString(0);
        channel = cursor.getString(1);
        price = cursor.getString(2);
        itemId = cursor.getString(3);
        itemName = cursor.getString(4);
        status = cursor.getString(5);
        description = cursor.getString(6);
        payload = cursor.getString(7);
    }

    /**
     * Only this constructor stores a context, and every database call and string lookup goes
     * through it.
     */
    public PaymentOrder(Context appContext) {
        super();
        this.context = appContext;
    }

    public PaymentOrder(String value) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * @return the orderId
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * @param orderId the orderId to set
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * @return the channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @param channel the channel to set
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * @return the payload
     */
    public String getPayload() {
        return payload;
    }

    /**
     * Deletes this order's row and always returns false, whatever the delete did.
     */
    @Override
    public synchronized boolean removeFromDb() {
        OrderDatabase.getInstance(context).deleteOrder(this);
        return false;
    }

    /**
     * @param payload the payload to set
     */
    public void setPayload(String payload) {
        this.payload = payload;
    }

    /**
     * @return the itemId
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * A result of -1 from insertOrder gives false; any other value gives true.
     */
    public boolean saveOrder() {
        return (-1 == OrderDatabase.getInstance(context).insertOrder(this)) ? false : true;
    }

    /**
     * @param itemId the itemId to set
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * On a failed request, the order is marked failed and deleted first. The platform callback
     * then gets the error code and a localized network-error string. If the platform or its
     * application context is missing, nothing is reported.
     */
    @Override
    public void onRequestFailed(int requestType, int orderType, int code, String message) {
        dismissProgress();
        status = "2";
        OrderDatabase.getInstance(context).deleteOrder(this);
        if (null == DKPlatform.getInstance()
                || null == DKPlatform.getInstance().getApplicationContext()) {
            return;
        }
        DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId, code,
                DKPlatform.getInstance().getApplicationContext().getString(
                        ResourceUtil.getStringId(DKPlatform.getInstance().getApplicationContext(),
                                "dk_payment_yeepay_net_error")));
    }

    /**
     * Handles only query responses (request type 4) and ignores every other type. The checks run
     * in a fixed order: a blocked SMS comes before paid, paid comes before the server's answer,
     * and only then are the server status and error code examined.
     */
    @Override
    public void onResponse(int requestType, BaseResponse response, int orderType) {
        if (4 == requestType) {
            PayResponse payResponse = (PayResponse) response;
            // The status becomes the decimal text of the response status (for example, 3 becomes
            // "3"), so every later check compares strings.
            status = payResponse.getStatus() + "";
            //check sms blocked
            if (smsBlocked) {
                DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                        3001,
                        context.getString(ResourceUtil.getStringId(
                                DKPlatform.getInstance().getApplicationContext(),
                                "dk_sms_blocked")));
                dismissProgress();
                if (null != callback) {

                    callback.onFinish();
                }
                status = "2";
                removeFromDb();
                return;
            }
            //check paid
            if (paid) {
                DKPlatform.getInstance().getPaymentCallback().onPaymentSuccess(orderId, itemId);
                if (null != callback) {
                    callback.onPaid();
                    callback.onFinish();
                }
                return;
            }

            // Error code 0 with status "3" or "2" is final: the status is stored and success or
            // failure is reported. Any other status falls through to the timeout check, and if
            // timedOut is false nothing happens, so the order stays pending for another query.
            if (payResponse.getErrorCode() == 0) {
                if (status.equals("3") || status.equals("2")) {
                    OrderDatabase.getInstance(context).updateStatus(orderId, status);
                    dismissProgress();
                    if (status.equals("3")) {//订单finish
                        DKPlatform.getInstance().getPaymentCallback().onPaymentSuccess(orderId, itemId);
                        if (null != callback) {
                            callback.onFinish();
                        }
                    }
                    if (status.equals("2")) {//订单failed
                        DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                                payResponse.getErrorCode(), callback.getErrorMessage());
                    }
                    return;
                } else if (timedOut) {
                    dismissProgress();
                    OrderDatabase.getInstance(context).updateStatus(orderId, "2");
                    if (null == DKPlatform.getInstance()
                            || null == DKPlatform.getInstance().getApplicationContext()) {
                        return;
                    }
                    // equals is called on channel, so channel must be set by this point.
                    if (channel.equals("yeepay")) {
                        DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                                payResponse.getErrorCode(), context.getString(ResourceUtil.getStringId(
                                        DKPlatform.getInstance().getApplicationContext(),
                                        "dk_payment_yeepay_timeout")));
                    } else {
                        DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                                payResponse.getErrorCode(), context.getString(ResourceUtil.getStringId(
                                        DKPlatform.getInstance().getApplicationContext(),
                                        "dk_payment_sms_failed")));
                    }
                    return;
                }
            } else if (payResponse.getErrorCode() == 1001) {
                dismissProgress();
                DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                        payResponse.getErrorCode(), "Inner Error!");
            } else if (payResponse.getErrorCode() == 3000) {
                dismissProgress();
                DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                        payResponse.getErrorCode(), "Time out");
            }
        }
    }

    @Override
    public void onProgress(long progress, long total, int orderType) {
    }

    @Override
    public void onEvent(HttpCallback.RequestState requestStatus, int orderType) {
    }

    /**
     * onResponse and run read these flags, and the flags are set from outside this class.
     */
    public boolean paid = false;
    public boolean smsBlocked = false;
    private Context context = null;
    public Context activityContext;
    public String orderId;
    public String requestId;
    public String channel;
    public String price;
    public String itemId;
    public String itemName;
    public String status;
    public String description;
    public String payload;
    public ProgressDialog progressDialog;
    public long startTime;
    public long expireTime;
    public long lastUpdate;
    private int timeoutSeconds = 15;
    public boolean cancelled = false;
    /**
     * Read only when a query returns a status other than "3" or "2".
     */
    public boolean timedOut = false;
    public PaymentCallback callback = null;


    /**
     * Sends a make-order request as request type 3 with an empty fifth argument. The response goes
     * to the given callback, not to this order.
     */
    @Override
    public void submitOrder(HttpCallback callback) {
        String body = OrderRequestBuilder.getInstance().buildMakeOrderBody(channel,
                orderId, price, itemId, "", description);
        HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/makeOrder",
                3, body, callback);
    }

    /**
     * Performs the same insert as saveOrder and reports success the same way.
     */
    @Override
    public boolean persist() {
        return (-1 != OrderDatabase.getInstance(context).insertOrder(this));

    }

    /**
     * Builds the database row. Payload, requestId and startTime are not included, and both
     * order_time and create_time take the current time at the moment of the call.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("channel", channel);
        values.put("orderid", orderId);
        values.put("itemid", itemId);
        values.put("itemname", itemName);
        values.put("status", status);
        values.put("desc", description);
        values.put("price", price);
        values.put("order_time", DeviceUtils.getCurrentTime());
        values.put("create_time", DeviceUtils.getCurrentTime());
        return values;
    }

    /**
     * Clears the reference after dismissing, so later calls find no dialog and do nothing.
     */
    public void dismissProgress() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The confirm request goes out only while the status is not yet "3". If the status is already
     * "3", only the database update, the success report and onFinish repeat. For operator "cu", a
     * carrier record with today's date and the channel is saved before the request. The request is
     * sent with a null callback, so its outcome is not read here.
     */
    public void confirmPayment() {
        if (!"3".equals(status)) {

            status = "3";
            if (PayConfig.operator == "cu") {
                OrderDatabase db = OrderDatabase.getInstance(context);
                db.saveCarrierRecord(DeviceUtils.getCurrentDate(),
                        PayConfig.operator, channel);
            }

            String body = OrderRequestBuilder.getInstance().buildConfirmOrderBody(channel,
                    orderId, price, itemId, "", description);

            HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/makeOrder",
                    3,
                    body, null);
        }
        OrderDatabase.getInstance(context).updateStatus(orderId, status);
        dismissProgress();

        DKPlatform.getInstance().getPaymentCallback().onPaymentSuccess(orderId, itemId);
        if (null != callback) {
            callback.onFinish();
        }
        return;
    }

    /**
     * Sends a query as request type 4 with this order as the callback, so the answer arrives in
     * onResponse.
     */
    @Override
    public void queryOrderStatus() {
        String body = OrderRequestBuilder.getInstance().buildQueryOrderBody(orderId);
        HttpClient.getInstance().sendRequest("https://gamesdk.example/standalone/queryOrderById", 4, body,
                this);
    }

    /**
     * Does what the blocked branch of onResponse does, but without calling callback.onFinish.
     */
    public void handleSmsBlocked() {

        DKPlatform.getInstance().getPaymentCallback().onPaymentFailed(orderId, itemId,
                3001,
                context.getString(ResourceUtil.getStringId(
                        DKPlatform.getInstance().getApplicationContext(),
                        "dk_sms_blocked")));
        dismissProgress();
        status = "2";
        removeFromDb();
    }

    // Treats the order as paid if nothing else resolved it within 30 seconds
    @Override
    public void run() {

        // The wait blocks whichever thread runs this Runnable. An interrupt lands in the catch
        // block and skips the confirmation.
        try {

            Thread.sleep(30000);
            if (!paid && !smsBlocked) {
                confirmPayment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

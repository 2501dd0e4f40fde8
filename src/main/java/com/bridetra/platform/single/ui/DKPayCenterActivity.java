/*
 * Shows a payment screen for one order passed in the launching intent. It chooses the layout and
 * buttons from the SIM operator, the SMS channel configs loaded by PaymentDataManager, and the
 * per-IMSI order counts kept in OrderDatabase. onCreate reads the PayOrder and settings, then
 * onStart and onConfigurationChanged call loadPaymentData, which routes through initPaymentChannel
 * into setupChannelLayout, setupUnknownOperator or setupOtherChannel. Button handlers set the
 * request's channel and hand it to a PayExecutor from PayExecutorFactory, with this activity as
 * the PaymentCallback. Outcomes go to DKPlatform's payment listener, while the static PayConfig
 * fields smsChannelList, otherChannelConfig and operatorCode are written here and read by later
 * handlers.
 */
package com.bridetra.platform.single.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bridetra.platform.single.DKPlatform;
import com.bridetra.platform.single.adapter.PaymentChannelAdapter;
import com.bridetra.platform.single.callback.PaymentCallback;
import com.bridetra.platform.single.model.ChannelConfig;
import com.bridetra.platform.single.model.ChannelInfo;
import com.bridetra.platform.single.config.PayConfig;
import com.bridetra.platform.single.database.OrderDatabase;
import com.bridetra.platform.single.data.PaymentDataManager;
import com.bridetra.platform.single.model.PayOrder;
import com.bridetra.platform.single.net.NetworkChecker;
import com.bridetra.platform.single.order.PaymentOrder;
import com.bridetra.platform.single.pay.PayExecutor;
import com.bridetra.platform.single.pay.PayExecutorFactory;
import com.bridetra.platform.single.util.CommonConstants;
import com.bridetra.platform.single.util.DeviceUtils;
import com.bridetra.platform.single.util.OperatorUtils;
import com.bridetra.platform.single.util.OperatorUtils.Operator;
import com.bridetra.platform.single.util.PreferenceStore;
import com.bridetra.platform.single.util.RandomUtils;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ToastUtils;

import java.util.ArrayList;

/**
 * Acts as its own PaymentCallback: createPayRequest and doSMSPaymentAction register this, so
 * executors report back through onRequestFinished and closePage.
 */
public class DKPayCenterActivity extends DKBaseActivity implements PaymentCallback {

    /**
     * Set in onCreate to the newest instance; closePage finishes whichever activity this points
     * to, not necessarily the one the callback came from.
     */
    public static DKPayCenterActivity instance;
    /**
     * Refreshed from the current configuration on every loadPaymentData.
     */
    int orientation;
    /**
     * Channel entry for the order's price, overwritten by each search in initPaymentChannel,
     * setupOtherChannel and doSMSPaymentAction; null means the last search found no channel for
     * the amount.
     */
    ChannelInfo channelInfo;
    /**
     * Read from the "cp_to_bridetra_data" intent extra; when it is null, loadPaymentData reports a
     * parameter error and finishes.
     */
    PayOrder payOrder;
    /**
     * Built once from payOrder and then reused, so channel, order id and callback set by one click
     * stay on it for the next.
     */
    PaymentOrder payRequest;
    /**
     * Starts as the detected operator; a click on the unknown-operator screen replaces UNKNOWN
     * with the chosen operator for the rest of the activity's life.
     */
    Operator operator;
    /**
     * Used by the alipay and hfb flows; dismissProgressDialog nulls it, so the next
     * showProgressDialog builds a new dialog.
     */
    ProgressDialog progressDialog;
    GridView gridView;
    private PreferenceStore settings;
    RelativeLayout hintContainer;
    String hintText;
    TextView itemNameView;
    Button footerMsgButton;
    /**
     * Remembers whether the other-payment panel is showing, so setupChannelLayout can restore it
     * after setContentView rebuilds the views.
     */
    boolean layoutOtherShown = false;

    /**
     * Fills a format string resource with the price as the first argument and the item name as the
     * second. It must run before any layout setup, because each layout path ends in
     * updateItemName, which displays hintText.
     */
    private void formatHint(int price, String itemName) {
        hintText = String.format(getString(ResourceUtil.getStringId(getApplicationContext(),
                        "dk_payment_hint")),
                price, itemName);
    }

    /**
     * Hides the SMS panel and shows the other-payment panel. The llPaymentYeepay row is hidden
     * unless the freshly loaded other-channel config has an entry for the price as a string, e.g.
     * price 10 looks up "10". The flag is set even when both views are missing.
     */
    private void showPaymentLayout(View layoutSMS, View layoutOther) {
        if (layoutSMS != null) {
            layoutSMS.setVisibility(View.GONE);
        }
        if (layoutOther != null) {
            LinearLayout yeepayLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(
                    getApplicationContext(), "llPaymentYeepay")));
            ChannelConfig yeepayConfig = PaymentDataManager
                    .getInstance(getApplicationContext()).getOtherChannelConfig();
            if (yeepayConfig == null
                    || !yeepayConfig.channelInfoMap.containsKey(payOrder.getPrice() + "")) {
                yeepayLayout.setVisibility(View.GONE);
            }
            layoutOther.setVisibility(View.VISIBLE);
        }
        layoutOtherShown = true;
    }

    /**
     * Each channel name in the list becomes one grid cell through PaymentChannelAdapter.
     */
    private void bindChannelButtons(GridView gridView, ArrayList<String> channelNameList) {
        PaymentChannelAdapter paymentChannelAdapter = new PaymentChannelAdapter(
                getApplicationContext(),
                channelNameList);
        gridView.setAdapter(paymentChannelAdapter);
    }

    /**
     * Keeps the dialog on the PaymentOrder instead of the activity field, so the SMS flow's dialog
     * is separate from progressDialog and onDestroy closes it through payRequest.dismissProgress.
     * When the dialog is already showing, its message is left unchanged.
     */
    private void showRequestDialog(PaymentOrder paymentOrder, int message) {
        if (paymentOrder.progressDialog == null) {
            paymentOrder.progressDialog = createProgressDialog(message);
        }
        if (!paymentOrder.progressDialog.isShowing()) {
            paymentOrder.progressDialog.dismiss();
            paymentOrder.progressDialog.setMessage(getResources().getString(
                    message));
            paymentOrder.progressDialog.show();
        }
    }

    /**
     * For a known operator it inflates the known-operator layout and hides the other two
     * operators' buttons, e.g. ChinaMobile keeps only btnPaymentByYidong. UNKNOWN goes to the
     * operator picker, and any other enum value gets the other-channel layout.
     */
    private void setupChannelLayout(Operator operator, int orientation) {
        switch (operator) {
            case ChinaUnicom:
                setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                                "dk_payment_operator_known"));
                Button ykBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByYidong"));
                Button dxBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByDianxin"));
                if (ykBtn != null) {
                    ykBtn.setVisibility(View.GONE);
                }
                if (dxBtn != null) {
                    dxBtn.setVisibility(View.GONE);
                }
                break;
            case ChinaMobile:
                setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                                "dk_payment_operator_known"));
                Button lthfzBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByLiantong"));
                Button dxBuutton = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByDianxin"));
                if (lthfzBtn != null) {
                    lthfzBtn.setVisibility(View.GONE);
                }
                if (dxBuutton != null) {
                    dxBuutton.setVisibility(View.GONE);
                }
                break;
            case ChinaTelcom:
                setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                                "dk_payment_operator_known"));
                Button btnLT = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByLiantong"));
                Button btnYD = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByYidong"));
                if (btnLT != null) {
                    btnLT.setVisibility(View.GONE);
                }
                if (btnYD != null) {
                    btnYD.setVisibility(View.GONE);
                }
                break;
            case UNKNOWN:
                setupUnknownOperator();
                break;
            default:
                setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                                "dk_payment_channel_other"));
        }
        // Looked up after whichever layout was just set, because setContentView replaces the whole
        // view tree.
        hintContainer = (RelativeLayout) findViewById(ResourceUtil
                .getViewId(getApplicationContext(), "hintContainer"));

        // 用于旋转屏幕保持状态
        togglePaymentLayout(layoutOtherShown);
        // Runs again because the new layout's itemName view has not received hintText yet.
        updateItemName();
    }

    /**
     * With two or more channel names, each operator button whose code is missing from the list is
     * hidden, e.g. ["cm","ct"] hides only btnPaymentByLiantong. With zero or one name, the picker
     * is replaced by the other-channel layout.
     */
    private void hideUnsupportedChannels(ArrayList<String> channelNameList) {
        if (channelNameList.size() > 1) {
            if (!channelNameList.contains("cm")) {
                Button ykBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByYidong"));
                ykBtn.setVisibility(View.GONE);
            }
            if (!channelNameList.contains("cu")) {
                Button lthfzBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByLiantong"));
                lthfzBtn.setVisibility(View.GONE);
            }
            if (!channelNameList.contains("ct")) {
                Button dxBtn = (Button) findViewById(ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByDianxin"));
                dxBtn.setVisibility(View.GONE);
            }
        } else {
            setupOtherChannel();
        }
    }

    /**
     * Applies the requested state to the views of the current layout: true shows the other panel
     * and false shows the SMS panel.
     */
    private void togglePaymentLayout(boolean layoutShowing) {
        View layoutSMS = findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "layoutSMS"));
        View layoutOther = findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "layoutOther"));
        if (layoutShowing) {
            showPaymentLayout(layoutSMS, layoutOther);
            layoutOtherShown = true;
        } else {
            showSmsPaymentLayout(layoutSMS, layoutOther);
            layoutOtherShown = false;
        }
    }

    /**
     * Reverses showPaymentLayout and makes llPaymentYeepay visible again, so the next
     * showPaymentLayout checks the price afresh.
     */
    private void showSmsPaymentLayout(View layoutSMS, View layoutOther) {
        if (layoutSMS != null) {
            layoutSMS.setVisibility(View.VISIBLE);
        }
        if (layoutOther != null) {
            layoutOther.setVisibility(View.GONE);
            LinearLayout yeepayLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(
                    getApplicationContext(), "llPaymentYeepay")));
            yeepayLayout.setVisibility(View.VISIBLE);
        }
        layoutOtherShown = false;
    }

    /**
     * With no SMS configs, a ready SIM leads to the operator picker and anything else to the
     * other-channel layout. Otherwise the configs are scanned in list order and the first one with
     * an entry for the price wins, e.g. price 6 with configs [A without "6", B with "6"] picks B's
     * entry. Only ChinaUnicom passes through the order caps. The footer is filled whichever layout
     * was chosen.
     */
    private void initPaymentChannel(int orientation) {
        if (PayConfig.smsChannelList == null || PayConfig.smsChannelList.size() == 0) {
            if (OperatorUtils.isSimReady(getApplicationContext())) {
                setupUnknownOperator();
            } else {
                setupOtherChannel();
            }
        } else {
            ChannelConfig channelItem = null;
            int size = PayConfig.smsChannelList.size();
            int i = 0;
            // When no config has the price, channelInfo is left null after the last lookup, which
            // sends the flow to the other-channel layout.
            for (i = 0; i < size; i++) {
                channelItem = PayConfig.smsChannelList.get(i);
                channelInfo = channelItem.channelInfoMap.get(payOrder.getPrice() + "");
                if (channelInfo != null) {
                    break;
                }
            }
            if (channelInfo == null) {
                setupOtherChannel();

            } else {
                if (Operator.ChinaUnicom == operator) {
                    // The SIM's IMSI keys the order counts, so the caps apply per SIM card.
                    String imsi = DeviceUtils.getImsi();
                    if (DKPlatform.getInstance().isServerChannelEnabled()) {
                        String cu_channelValue = OperatorUtils.getOperatorKey(this);
                        cu_channelValue = settings.getString(cu_channelValue);
                        // The preference stored under the operator key picks the Unicom
                        // sub-channel, and an empty value counts as sfdx. Orders per IMSI are
                        // capped at 15 for cu_sfdx and 5 for cuhj. At the cap, for alipay, or for
                        // any other value, the other-channel layout is shown.
                        if ("sfdx".equals(cu_channelValue) || "".equals(cu_channelValue)) {
                            String MT_CU = "cu_sfdx";
                            if (OrderDatabase.getInstance(getApplicationContext()).countOrders(
                                    imsi, "cu", MT_CU) < 15) {
                                setupChannelLayout(operator, orientation);
                            } else {
                                setupOtherChannel();// 超限
                            }
                        } else if ("cuhj".equals(cu_channelValue)) {
                            String MT_CUHJ = "cuhj";
                            if (OrderDatabase.getInstance(getApplicationContext()).countOrders(
                                    imsi, "cu", MT_CUHJ) < 5) {
                                setupChannelLayout(operator, orientation);
                            } else {
                                setupOtherChannel();// 超限
                            }
                        } else {
                            setupOtherChannel();
                        }
                    } else {
                        // In local mode the cap comes from the cu_sfdx_limits preference and is
                        // compared with the count of all "cu" orders for this IMSI, across
                        // sub-channels.
                        int MAXCOUNT = settings.getInt("cu_sfdx_limits");
                        if (OrderDatabase.getInstance(getApplicationContext()).countOrders(
                                imsi, "cu") < MAXCOUNT) {
                            setupChannelLayout(operator, orientation);
                        } else {
                            setupOtherChannel();// 超限
                        }
                    }

                } else {
                    setupChannelLayout(operator, orientation);
                }
            }
        }

        // footer_msg_cc must exist in every layout this method can set, because setText is called
        // on it without a null check.
        Resources resources = getResources();
        footerMsgButton = (Button) findViewById(ResourceUtil
                .getViewId(getApplicationContext(), "footer_msg_cc"));
        StringBuffer sb = new StringBuffer();
        sb.append(resources.getString(ResourceUtil.getStringId(getApplicationContext(),
                "dk_payment_dialog_customer_service")));
        // The telephone resource is wrapped in red, bold, underlined HTML, which Html.fromHtml
        // renders as styled text on the button.
        sb.append("<font color='red'>");
        sb.append("<strong><u>")
                .append(resources.getString(ResourceUtil.getStringId(getApplicationContext(),
                                        "dk_payemnt_dialog_telephone")))
                .append(" </u></strong></font>");
        footerMsgButton.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * Runs on every onStart and every handled configuration change. Each run rebuilds the layout
     * and reloads the SMS configs into the static PayConfig. payRequest is made on the first run
     * only, so a result that comes back after onStart still finds its order id.
     */
    private void loadPaymentData() {
        // Recomputed on each call, so a rotation handled through onConfigurationChanged picks the
        // layout for the new orientation.
        orientation = getResources().getConfiguration().orientation;
        operator = OperatorUtils.getOperator(getApplicationContext());
        // Replaces the shared static list every time, and the SMS click handler searches that same
        // list.
        PayConfig.smsChannelList = PaymentDataManager.getInstance(getApplicationContext())
                .getSmsChannelConfigs();

        // Without an order, the listener gets code 1 with the parameter-error text and the screen
        // closes before any layout is set.
        if (payOrder != null) {
            // createPayRequest reads payOrder's fields.
            if (payRequest == null) {
                createPayRequest(payOrder);
            }
            formatHint(payOrder.getPrice(), payOrder.getItemName());
            initPaymentChannel(orientation);
        } else {
            DKPlatform
                    .getInstance()
                    .getPaymentListener()
                    .onPaymentException("", "", 1,
                            getString(ResourceUtil.getStringId(getApplicationContext(),
                                            "dk_payment_param_error")));
            finish();
        }
    }

    /**
     * Inflates the operator picker. In portrait, two or more channel names fill the grid and fewer
     * switch to the other-channel layout. Any other orientation keeps the fixed operator buttons
     * and hides the unsupported ones.
     */
    private void setupUnknownOperator() {
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                "dk_payment_operator_unknown"));
        // Reads the orientation from the current configuration instead of the field, because
        // initPaymentChannel can also reach this method.
        int orientation = getResources().getConfiguration().orientation;
        PaymentDataManager paymentDataManager = PaymentDataManager
                .getInstance(getApplicationContext());
        ArrayList<String> channelNameList = paymentDataManager
                .getChannelNames(payOrder.getPrice() + "");
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (channelNameList.size() > 1) {
                    GridView gridView = (GridView) findViewById(ResourceUtil.getViewId(
                            getApplicationContext(), "gvButtons"));
                    bindChannelButtons(gridView, channelNameList);
                } else {
                    setupOtherChannel();
                }
                break;
            default:
                hideUnsupportedChannels(channelNameList);
        }
        updateItemName();
    }

    /**
     * Reloads PayConfig.otherChannelConfig and shows the other-channel layout. When that config is
     * null, channelInfo keeps the value from the previous search, which decides whether
     * llPaymentYeepay is hidden.
     */
    private void setupOtherChannel() {
        PayConfig.otherChannelConfig = PaymentDataManager.getInstance(getApplicationContext())
                .getOtherChannelConfig();
        setContentView(ResourceUtil.getLayoutId(getApplicationContext(),
                "dk_payment_channel_other"));
        if (PayConfig.otherChannelConfig != null) {
            channelInfo = PayConfig.otherChannelConfig.channelInfoMap
                    .get(payOrder.getPrice() + "");
        }
        LinearLayout yeepayLayout = ((LinearLayout) findViewById(ResourceUtil.getViewId(
                getApplicationContext(), "llPaymentYeepay")));
        if (channelInfo == null) {
            yeepayLayout.setVisibility(View.GONE);
        }
        updateItemName();
    }

    /**
     * Looks the view up again on every call, because each layout switch replaces it.
     */
    private void updateItemName() {
        itemNameView = (TextView) findViewById(ResourceUtil
                .getViewId(getApplicationContext(), "itemName"));
        if (itemNameView != null) {
            itemNameView.setText(hintText);
        }
    }

    /**
     * Reports the cancel with the order's item id before closing, so the listener hears about it
     * exactly once per call.
     */
    private void cancelPayment() {
        DKPlatform.getInstance().getPaymentListener()
                .onPaymentCanceled(payOrder.getItemId());
        finish();
    }

    /**
     * Called through the PaymentCallback; it finishes the static instance.
     */
    @Override
    public void closePage() {
        instance.finish();

    }

    @Override
    public void onProgress(int progress) {
        // 暂时无处理
    }

    /**
     * Copies the order into a new request. The price becomes a string, e.g. 6 becomes "6", and the
     * item name goes into the description while itemName is blanked. Status starts at "0",
     * expireTime takes the current time, and the activity becomes both the context and the
     * callback.
     */
    public void createPayRequest(PayOrder pOrder) {
        payRequest = new PaymentOrder(getApplicationContext());
        payRequest.setPrice(pOrder.getPrice() + "");
        payRequest.setDescription(pOrder.getItemName());
        payRequest.setItemId(pOrder.getItemId());
        payRequest.itemName = "";
        payRequest.setStatus("0");
        payRequest.expireTime = System.currentTimeMillis();
        payRequest.activityContext = this;
        payRequest.setCallback(this);
    }

    @Override
    public void onRequestFinished() {
        dismissProgressDialog();
    }

    /**
     * Shows the shared dialog only when it is not already showing, resetting its message first; a
     * dialog that is already visible keeps its old text.
     */
    public void showProgressDialog(int message) {
        if (progressDialog == null) {
            progressDialog = createProgressDialog(message);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog.setMessage(getResources().getString(message));
            progressDialog.show();
        }
    }

    /**
     * Not cancelable by touch; the back key is routed to BackKeyListener instead.
     */
    public ProgressDialog createProgressDialog(int message) {
        ProgressDialog progDialog = new ProgressDialog(this);
        progDialog.setIndeterminate(true);
        progDialog.setCancelable(false);
        progDialog.setMessage(getResources().getString(message));
        progDialog.setOnKeyListener(new BackKeyListener(this));
        return progDialog;
    }

    @Override
    public String getStartMessage() {
        return null;
    }

    /**
     * Click handler wired from the layout; it behaves like pressing back on the SMS panel.
     */
    public void closePaymentCenter(View view) {
        cancelPayment();
    }

    @Override
    public String getFailedMessage() {
        return getString(ResourceUtil.getStringId(this,
                "dk_payment_order_failed"));
    }

    /**
     * When connected, it opens YeePaymentCenterActivity with the order under "good" using request
     * code 0. Offline, it reports code 2003 with the item id. A null order reports code 1 but
     * leaves the screen open.
     */
    public void doActionToRechargeCardModule(View view) {
        if (payOrder == null) {
            DKPlatform
                    .getInstance()
                    .getPaymentListener()
                    .onPaymentException("", "", 1,
                            getString(ResourceUtil.getStringId(this,
                                            "dk_payment_param_error")));

        } else {
            if (NetworkChecker.isConnected()) {
                Intent intent = new Intent(DKPayCenterActivity.this,
                        YeePaymentCenterActivity.class);
                intent.putExtra("good", payOrder);
                startActivityForResult(intent, 0);
            } else {
                DKPlatform
                        .getInstance()
                        .getPaymentListener()
                        .onPaymentException("", payOrder.getItemId(),
                                2003, getString(ResourceUtil.getStringId(this,
                                                "dk_payment_error_2003")));
            }
        }

    }

    /**
     * Relies on payRequest already existing, which loadPaymentData guarantees once an order is
     * present. Progress is shown before the order is handed to the Alipayment executor with
     * channel "alipay", and offline it reports 2003.
     */
    public void doAliPaymentAction(View view) {
        if (NetworkChecker.isConnected()) {
            showProgressDialog(ResourceUtil.getStringId(
                    this, "dk_payment_upload_order"));
            PayExecutor executor = PayExecutorFactory
                    .getExecutor(PayExecutorFactory.PayType.Alipayment);
            payRequest.setChannel("alipay");
            executor.pay(this, payRequest);
        } else {
            DKPlatform
                    .getInstance()
                    .getPaymentListener()
                    .onPaymentException("", payOrder.getItemId(), 2003,
                            getString(ResourceUtil.getStringId(this,
                                            "dk_payment_error_2003")));
        }
    }

    /**
     * Offline, it shows a toast only and does not notify the listener. On the operator picker, the
     * clicked button's view id fixes the operator and PayConfig.operatorCode. It then finds the
     * channel for the price and takes either the hfb path, when the operator is "cm" and the first
     * SMS config is named hfb, or the generic SMS path.
     */
    public void doSMSPaymentAction(View view) {
        if (!NetworkChecker.isConnected()) {
            ToastUtils.show(this, ResourceUtil.getStringId(
                    this, "dk_payment_error_2003"), 1000);
        } else {
            // Runs only while the operator is still unknown; once a button sets operator, later
            // clicks skip straight to the channel search.
            if (operator == Operator.UNKNOWN) {
                int clickId = view.getId();
                if (clickId == ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByYidong")) {
                    operator = Operator.ChinaMobile;
                    PayConfig.operatorCode = "cm";
                    payRequest.setChannel("mm");
                }
                if (clickId == ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByLiantong")) {
                    operator = Operator.ChinaUnicom;
                    PayConfig.operatorCode = "cu";

                    // Server mode takes the sub-channel from the preference stored under the
                    // operator key; a value other than empty, sfdx or cuhj leaves the request's
                    // channel unchanged.
                    if (DKPlatform.getInstance().isServerChannelEnabled()) {
                        String cu_channel = OperatorUtils.getOperatorKey(this);
                        cu_channel = settings.getString(cu_channel);
                        if ("sfdx".equals(cu_channel)
                                || "".equals(cu_channel)) {
                            payRequest.setChannel("cu_sfdx");
                        } else if ("cuhj".equals(cu_channel)) {
                            payRequest.setChannel("cuhj");
                        }
                    } else {
                        // Local mode fills the cuhj allowance first and gives cu_sfdx the
                        // remainder. For example, with hjlimits 5, sfdxlimits 20, 5 cuhj orders
                        // and 10 cu_sfdx orders, 5 < 5 fails and 10 < 15 holds, so cu_sfdx is
                        // chosen. When both are at their caps, the channel stays as it was.
                        int sfdxlimits = settings.getInt("cu_sfdx_limits");
                        int hjlimits = settings.getInt("cu_hj_limits");
                        String imsi = DeviceUtils.getImsi();
                        int cu_sfdx = OrderDatabase.getInstance(
                                getApplicationContext()).countOrders(imsi, "cu",
                                "cu_sfdx");
                        int cu_hj = OrderDatabase.getInstance(
                                getApplicationContext()).countOrders(imsi, "cu", "cuhj");

                        if (cu_hj < hjlimits) {
                            payRequest.setChannel("cuhj");
                        } else if (cu_sfdx < (sfdxlimits - hjlimits)) {
                            payRequest.setChannel("cu_sfdx");
                        }

                    }
                }
                if (clickId == ResourceUtil.getViewId(
                        getApplicationContext(), "btnPaymentByDianxin")) {
                    operator = Operator.ChinaTelcom;
                    PayConfig.operatorCode = "ct";
                    payRequest.setChannel("ct_sfdx");
                }
            }
            // Repeats the first-match search by price against the current static list, so
            // channelInfo reflects the latest loaded configs rather than a value left by another
            // method.
            if (PayConfig.smsChannelList != null && PayConfig.smsChannelList.size() != 0) {
                ChannelConfig channelItem = null;
                int size = PayConfig.smsChannelList.size();
                int i = 0;
                for (i = 0; i < size; i++) {
                    channelItem = PayConfig.smsChannelList.get(i);
                    channelInfo = channelItem.channelInfoMap.get(payOrder
                            .getPrice() + "");
                    if (channelInfo != null) {
                        break;
                    }

                }
            }
            if (PayConfig.operatorCode == "cm" && PayConfig.smsChannelList != null
                    && PayConfig.smsChannelList.size() != 0
                    && PayConfig.smsChannelList.get(0).name.equals("hfb")) {
                // The hfb path creates its own order id, "G" followed by 7 random characters, in
                // place of any earlier one.
                String tradeNo = "G" + RandomUtils.randomString(7);
                payRequest.setOrderId(tradeNo);
                payRequest.setChannel("hfb");
                if (channelInfo != null) {
                    showProgressDialog(ResourceUtil.getStringId(this,
                            "dk_payment_upload_order"));
                    PayExecutorFactory.getExecutor(PayExecutorFactory.PayType.HuafubaoPayment)
                            .pay(this, payRequest, channelInfo.getPayCode(), payOrder.getExtInfo());
                } else {
                    // An amount the hfb config lacks is reported as a failure with
                    // ERROR_CHANNEL_AMOUNT instead of falling back to another layout.
                    DKPlatform
                            .getInstance()
                            .getPaymentListener()
                            .onPaymentFailed(payRequest.getOrderId(), payRequest.itemId, CommonConstants.ERROR_CHANNEL_AMOUNT,
                                    getResources().getString(ResourceUtil.getStringId(this,
                                                    "tip_huafubao_unsupport_amount")));
                }
            } else {
                if (channelInfo != null) {
                    // In server mode, Unicom narrows the search to the config named cu_sfdx or
                    // cuhj. If no config has that name, channelInfo keeps the value from the
                    // general search above.
                    if (PayConfig.operatorCode == "cu") {
                        if (DKPlatform.getInstance().isServerChannelEnabled()) {
                            String cu_channel = OperatorUtils.getOperatorKey(this);
                            cu_channel = settings.getString(cu_channel);
                            ChannelConfig channelConfigCur = null;
                            int i = 0;
                            if ("sfdx".equals(cu_channel)
                                    || "".equals(cu_channel)) {
                                int size = PayConfig.smsChannelList.size();
                                for (i = 0; i < size; i++) {
                                    channelConfigCur = PayConfig.smsChannelList
                                            .get(i);
                                    if ("cu_sfdx"
                                            .equals(channelConfigCur.name)) {
                                        channelInfo = channelConfigCur.channelInfoMap
                                                .get(payOrder
                                                        .getPrice() + "");
                                        if (channelInfo != null) {
                                            break;
                                        }
                                    }

                                }
                                payRequest.setChannel("cu_sfdx");
                            } else if ("cuhj".equals(cu_channel)) {
                                int size = PayConfig.smsChannelList.size();
                                for (i = 0; i < size; i++) {
                                    channelConfigCur = PayConfig.smsChannelList.get(i);
                                    if ("cuhj"
                                            .equals(channelConfigCur.name)) {
                                        channelInfo = channelConfigCur.channelInfoMap
                                                .get(payOrder
                                                        .getPrice() + "");
                                        if (channelInfo != null) {
                                            break;
                                        }
                                    }

                                }
                                payRequest.setChannel("cuhj");
                            }

                        } else {
                            // Uses the same allowance rule as the picker branch above, so a direct
                            // click and a picker click choose the sub-channel in the same way.
                            int sfdxlimits = settings.getInt("cu_sfdx_limits");
                            int hjlimits = settings.getInt("cu_hj_limits");
                            String imsi = DeviceUtils.getImsi();
                            int cu_sfdx = OrderDatabase.getInstance(
                                    getApplicationContext()).countOrders(imsi, "cu",
                                    "cu_sfdx");
                            int cu_hj = OrderDatabase.getInstance(
                                    getApplicationContext()).countOrders(imsi, "cu",
                                    "cuhj");

                            if (cu_hj < hjlimits) {
                                payRequest.setChannel("cuhj");
                            } else if (cu_sfdx < (sfdxlimits - hjlimits)) {
                                payRequest.setChannel("cu_sfdx");
                            }
                        }
                        // For the two special Unicom amounts, the split-message toast is formatted
                        // with "2" or "3" respectively.
                        if (payRequest.getPrice().equals(
                                PayConfig.AmountType.CUAmountFour.getValue() + "")) {
                            ToastUtils.show(getApplicationContext(),
                                    getString(ResourceUtil.getStringId(getApplicationContext(), "dk_payment_sms_message_split"), "2"), 3000);
                        }
                        if (payRequest.getPrice().equals(
                                PayConfig.AmountType.CUAmountSix.getValue() + "")) {
                            ToastUtils.show(getApplicationContext(),
                                    getString(ResourceUtil.getStringId(getApplicationContext(), "dk_payment_sms_message_split"), "3"), 3000);
                        }
                    }

                    // Mobile and Telecom orders always go out on fixed channels, overriding
                    // anything set earlier on the reused request.
                    if (PayConfig.operatorCode == "cm") {
                        payRequest.setChannel("mm");
                    }
                    if (PayConfig.operatorCode == "ct") {
                        payRequest.setChannel("ct_sfdx");
                    }
                    // Uses the dialog stored on the request, which onRequestFinished does not
                    // close, since that method dismisses only progressDialog.
                    showRequestDialog(payRequest, ResourceUtil.getStringId(
                            this, "dk_payment_sms_message"));
                    PayExecutor executor = PayExecutorFactory
                            .getExecutor(PayExecutorFactory.PayType.SMSPayment);
                    // Registered again before the call because the request is reused across
                    // clicks.
                    payRequest.setCallback(this);

                    executor.pay(this, channelInfo.getChannelId(),
                            channelInfo.getPayCode(), payRequest);
                } else {
                    // With no channel for the price, the screen switches to the other-channel
                    // layout instead of reporting a failure.
                    setupOtherChannel();
                }
            }

        }

    }

    @Override
    public String getSuccessMessage() {
        return null;
    }

    /**
     * Synchronized and nulls the field, so a later showProgressDialog always builds a fresh
     * dialog.
     */
    public synchronized void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * ACTION_CALL dials immediately without showing the dialer, and it needs the CALL_PHONE
     * permission.
     */
    public void makeTelephoneCall(View view) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:4000000000"));
        startActivity(intent);
    }

    /**
     * Only request code 5554 is handled here. Missing data or a false "succ" extra reports failure
     * with resultCode, while true reports success and finishes. In every case the stored order
     * status is then updated, to "3" on success and to "2" otherwise. Other codes go straight to
     * super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5554) {
            // order状态：2：支付失败、3：支付成功
            String status = "2";
            Resources resources = getResources();
            ResourceUtil.getStringId(this, "tip_pay_success");
            int failed = ResourceUtil.getStringId(this, "tip_pay_fail");

            if (data == null) {
                DKPlatform
                        .getInstance()
                        .getPaymentListener()
                        .onPaymentFailed(payRequest.getOrderId(), payRequest.getItemId(), resultCode,
                                resources.getString(failed));
            } else if (data.getExtras().getBoolean("succ")) {
                DKPlatform.getInstance().getPaymentListener()
                        .onPaymentSuccess(payRequest.getOrderId(), payRequest.itemId);
                status = "3";
                finish();
            } else {
                DKPlatform
                        .getInstance()
                        .getPaymentListener()
                        .onPaymentFailed(payRequest.getOrderId(), payRequest.getItemId(), resultCode,
                                resources.getString(failed));
            }
            OrderDatabase.getInstance(getApplicationContext()).updateOrderStatus(
                    payRequest.getOrderId(), status);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Android calls this only for changes the manifest declares as handled; the layout is rebuilt
     * before super runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        loadPaymentData();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The PayOrder must be read here, because the onStart that follows calls loadPaymentData,
     * which needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        settings = PreferenceStore.getInstance(this);
        payOrder = (PayOrder) getIntent().getSerializableExtra(
                "cp_to_bridetra_data");
        // Any PayConfig.screenOrientation other than 999 is applied as the requested orientation.
        if (PayConfig.screenOrientation != 999) {
            setRequestedOrientation(PayConfig.screenOrientation);
        }

        StatService.setSessionTimeOut(100);

    }

    /**
     * Both the activity's dialog and the request's dialog are closed before the window goes away,
     * which Android otherwise reports as a leaked window.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (payRequest != null) {
            payRequest.dismissProgress();
        }
        super.onDestroy();
    }

    /**
     * Back while the other panel is visible toggles the panels and is consumed. Otherwise back
     * cancels the payment and then falls through, so super also handles it and its result is
     * returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = true;
        View otherPayments = findViewById(ResourceUtil.getViewId(getApplicationContext(),
                "layoutOther"));
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (otherPayments != null && otherPayments.getVisibility() == View.VISIBLE) {
                    togglePaymentLayout(!layoutOtherShown);
                    break;
                }
                cancelPayment();
            default:
                isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

    /**
     * The layout is rebuilt on every start, including a return from YeePaymentCenterActivity, with
     * the panel state restored from layoutOtherShown.
     */
    @Override
    protected void onStart() {
        loadPaymentData();
        super.onStart();
    }

    /**
     * Toggles by the real visibility of layoutOther rather than the flag, and needs that view to
     * exist in the current layout.
     */
    public void showOtherPaymentLayout(View view) {
        View layoutSMS = findViewById(ResourceUtil.getViewId(
                getApplicationContext(), "layoutSMS"));
        View layoutOther = findViewById(ResourceUtil.getViewId(
                getApplicationContext(), "layoutOther"));
        if (layoutOther.getVisibility() == View.GONE) {
            showPaymentLayout(layoutSMS, layoutOther);
        } else {
            showSmsPaymentLayout(layoutSMS, layoutOther);
        }
    }
}

/*
 * Feeds a grid of operator buttons, one per channel name, and builds a fresh Button for each
 * position without reusing convertView. Each button gets the view id and label of the matching
 * fixed-layout button, looked up by resource name. Every click goes to the payment screen's static
 * instance, which must exist while the grid is shown.
 */
package com.bridetra.platform.single.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.bridetra.platform.single.ui.DKPayCenterActivity;
import com.bridetra.platform.single.util.ResourceUtil;

import java.util.ArrayList;

/**
 * 运营商选择网格的按钮：渠道名 cm、cu、ct 各对应一个按钮，按钮的 id 与固定布局中的同一运营商按钮相同，
 * 点击交给支付界面的 doSMSPaymentAction
 */
public class PaymentChannelAdapter extends BaseAdapter implements View.OnClickListener {

	final Context context;
	final ArrayList<String> channelNameList;

	public PaymentChannelAdapter(Context context, ArrayList<String> channelNameList) {
		this.context = context;
		this.channelNameList = channelNameList;
	}

	@Override
	public int getCount() {
		return channelNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return channelNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String name = channelNameList.get(position);
		String idName = "btnPaymentByYidong";
		String textName = "dk_payment_by_yidong";
		// Any name other than cu or ct, not only cm, gets the first button's id and label.
		if ("cu".equals(name)) {
			idName = "btnPaymentByLiantong";
			textName = "dk_payment_by_liantong";
		} else if ("ct".equals(name)) {
			idName = "btnPaymentByDianxin";
			textName = "dk_payment_by_dianxin";
		}
		Button button = new Button(parent.getContext());
		button.setId(ResourceUtil.getViewId(context, idName));
		button.setText(ResourceUtil.getStringId(context, textName));
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View view) {
		// The view passed on is the clicked button, carrying the id set in getView.
		DKPayCenterActivity.instance.doSMSPaymentAction(view);
	}
}

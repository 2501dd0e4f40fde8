/*
 * Stand-in for the Huafubao payment plugin's pay dialog (outside code, not part of this project).
 * One plain dialog whose button goes through DialogClickListener.
 */
package com.dallanex.huafubao.plugin.android.intf;

import android.app.Activity;
import android.app.AlertDialog;

public class PayDialogHolder {

	final Huafubao huafubao;

	PayDialogHolder(Huafubao huafubao) {
		this.huafubao = huafubao;
	}

	void show(Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage("Huafubao: " + huafubao.payInfo.amount)
				.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
				.show();
	}
}

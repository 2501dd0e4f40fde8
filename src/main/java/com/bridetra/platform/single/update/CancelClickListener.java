/*
 * Cancel button of the install prompt; it closes the prompt and then the updater's progress
 * dialog.
 */
package com.bridetra.platform.single.update;

import android.content.DialogInterface;

/**
 * 安装提示框的取消按钮：关闭提示框和更新进度框
 */
class CancelClickListener implements DialogInterface.OnClickListener {

	final HuafubaoUpdater updater;

	CancelClickListener(HuafubaoUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		updater.dismissProgress();
	}
}

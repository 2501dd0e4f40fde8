/*
 * OK button of the install prompt: closes the prompt and opens the system package installer for
 * the APK at apkFilePath.
 */
package com.bridetra.platform.single.update;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 安装提示框的确定按钮：打开系统安装界面安装 apkFilePath
 */
class InstallClickListener implements DialogInterface.OnClickListener {

	final String apkFilePath;
	final Context context;

	InstallClickListener(HuafubaoUpdater updater, String apkFilePath, Context context) {
		this.apkFilePath = apkFilePath;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		File apk = new File(apkFilePath);
		// Makes the file readable by every user, so the installer process can open it from this
		// app's storage.
		apk.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed when context is not an activity, since starting an activity from another kind of
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

/*
 * Runs in the background. It reads the bundled APK's package info when the copy succeeded, and
 * asks the updater for a download URL. The three possible URL results decide whether the APK at
 * apkPath can be installed, and the answer goes back to the updater's handler as message 2.
 */
package com.bridetra.platform.single.update;

import android.content.pm.PackageInfo;
import android.os.Message;

/**
 * 在后台向更新服务器查询话付宝服务的版本，结果以消息 2 交给 UpdateHandler：
 * arg1 为 1 时 obj 是待安装的安装包路径，为 0 时表示没有可安装的版本（服务出错）
 */
class VersionCheckTask implements Runnable {

	final HuafubaoUpdater updater;
	final String apkPath;
	final boolean copySuccess;

	VersionCheckTask(HuafubaoUpdater updater, String apkPath, boolean copySuccess) {
		this.updater = updater;
		this.apkPath = apkPath;
		this.copySuccess = copySuccess;
	}

	@Override
	public void run() {
		PackageInfo apkInfo = null;
		// Only a copied APK is inspected; otherwise a null info is passed on to getUpdateUrl.
		if (copySuccess) {
			apkInfo = HuafubaoUpdater.getArchiveInfo(updater.context, apkPath);
		}
		String url = updater.getUpdateUrl(apkInfo);
		boolean installable;
		// A null URL means installing is not possible, whatever the copy result.
		if (url == null) {
			installable = false;
		} else if (url.length() == 0) {
			// 服务器上没有更新的版本，安装内置的安装包
			installable = copySuccess;
		} else {
			// A non-empty URL downloads over apkPath; installing depends only on whether the
			// download succeeded.
			installable = new HttpRequest(updater.context).download(url, apkPath);
		}
		Message msg = updater.handler.obtainMessage(2);
		msg.arg1 = installable ? 1 : 0;
		// The path is sent even when arg1 is 0, so the handler always gets it.
		msg.obj = apkPath;
		updater.handler.sendMessage(msg);
	}
}

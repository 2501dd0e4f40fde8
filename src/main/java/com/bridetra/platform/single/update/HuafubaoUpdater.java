/*
 * Makes sure the package looked for by isHuafubaoInstalled is present. If it is missing,
 * checkAndInstall copies a bundled APK from assets into the cache directory, shows a progress
 * dialog and starts VersionCheckTask on a new thread. Version checks post a JSON request with the
 * current versionCode and read retCode to choose between an update URL, no update, or failure.
 * UpdateHandler, created with this updater, turns message 2 into an error toast or the install
 * dialog. The progress dialog and context fields are shared with that handler.
 */
package com.bridetra.platform.single.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;

import com.bridetra.platform.single.common.UiUtil;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HuafubaoUpdater {

	final static String TAG = "MobileSecurePayHelper";

	private ProgressDialog progressDialog = null;// 更新时显示的ProgressDialog

	// 通过handler来取得更新的状态
	Handler handler = new UpdateHandler(this);

	/**
	 * Package-visible so that UpdateHandler can use it for toasts and the install dialog.
	 */
	Context context = null;

	/**
	 * isHuafubaoInstalled overwrites this with each package it scans. Afterwards it holds the
	 * match, or the last package listed if none matched.
	 */
	PackageInfo packageInfo = null;

	public HuafubaoUpdater(Context context) {
		this.context = context;
	}

	/**
	 * 获取指定文件对应的程序信息
	 * 
	 * @param context
	 * @param archiveFilePath
	 *            指定文件的路径
	 * @return 指定文件对应的程序信息
	 */
	public static PackageInfo getArchiveInfo(Context context, String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_META_DATA);
	}

	/**
	 * A null currentApkInfo is queried as versionCode 1. The method returns the URL for retCode
	 * "1", an empty string for "0", and null for any other code or any failure, so callers must
	 * tell null apart from empty.
	 */
	public String getUpdateUrl(PackageInfo currentApkInfo) {
		try {
			JSONObject updateJson = null;
			if(currentApkInfo == null){
				updateJson = this.requestVersionInfo(1);
			}else{
				updateJson = this.requestVersionInfo(currentApkInfo.versionCode);
			}

			if (updateJson.getString("retCode").equalsIgnoreCase("1")) {
				return updateJson.getString("URL");
			} else if (updateJson.getString("retCode").equalsIgnoreCase("0")) {
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * versionCode is sent as a string, not a number. A JSON error is printed and null is returned.
	 */
	public JSONObject requestVersionInfo(int my_version_id) {
		JSONObject resJson = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("clientName", "RemoteBilling");
			jsonObj.put("type", "1");
			jsonObj.put("versionCode", String.valueOf(my_version_id));

			resJson = this.postRequest(jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resJson;
	}

	/**
	 * Returns null when either the POST or the JSON parse fails. The response is logged under TAG
	 * only when parsing succeeds.
	 */
	public JSONObject postRequest(String data) {
		JSONObject json = null;
		HttpRequest httpRequest = new HttpRequest(this.context);
		try {
			String url = "https://payment.dallanex.com/hfwebbusi/pay/wxVersionUpdate.do";
			synchronized (httpRequest) {
				data = httpRequest.post(data, url);
			}
			json = new JSONObject(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (json != null) {
			UiUtil.log(TAG, json.toString());
		}
		return json;
	}

	/**
	 * 弹出安装提示框
	 * @param isReinstall 是否为重新安装
	 */
	public void showInstallDialog(Context context, boolean isReinstall, final String apkFilePath) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		Resources resources = context.getResources();
		// isReinstall changes only the title and message strings. Both buttons stay the same.
		if(isReinstall){
			builder.setTitle(resources.getString(ResourceUtil.getStringId(context, "confirm_reinstall_hint")));
			builder.setMessage(resources.getString(ResourceUtil.getStringId(context, "confirm_reinstall_huafubao")));
		}else{
			builder.setTitle(resources.getString(ResourceUtil.getStringId(context, "confirm_install_hint")));
			builder.setMessage(resources.getString(ResourceUtil.getStringId(context, "confirm_install_huafubao")));
		}
		builder.setIcon(ResourceUtil.getDrawableId(context, "info"));
		// The positive listener receives the APK path and the dialog's own context.
		builder.setPositiveButton(ResourceUtil.getStringId(context, "Ensure"), new InstallClickListener(this, apkFilePath, context));
		builder.setNegativeButton(resources.getString(ResourceUtil.getStringId(context, "Cancel")), new CancelClickListener(this));

		builder.show();
	}

	/**
	 * Returns true at once when the package is installed. Otherwise it returns false immediately
	 * while the check continues on the worker thread. copySuccess is passed on to that task rather
	 * than checked here.
	 */
	public boolean checkAndInstall() {
		final boolean isInstalled = this.isHuafubaoInstalled();
		if (isInstalled) {
			return true;
		}

		File cacheDir = this.context.getCacheDir();
		final String apkPath = cacheDir.getAbsolutePath() + "/tempHuafubao.apk";
		File apkFile = new File(apkPath);
		// Deleting any earlier temp APK first means a failed copy cannot leave a stale file
		// looking like a fresh one.
		if (apkFile.exists()) {
			apkFile.delete();
		}

		final boolean copySuccess = this.copyAssetToFile(this.context, "huafubao.apk", apkPath);

		// Shown before the thread starts, so dismissProgress has a dialog to close when the result
		// arrives.
		progressDialog = UiUtil.showProgressDialog(this.context, null, "正在检测安全支付服务版本", false, true);

		new Thread(new VersionCheckTask(this, apkPath, copySuccess)).start();
		return false;
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1. It returns true only after both streams
	 * are closed, and false on any IOException.
	 */
	public boolean copyAssetToFile(Context context, String assetFileName, String fileName) {
		File file = null;
		InputStream is = null;
		boolean success = false;
		try {
			is = context.getAssets().open(assetFileName);

			if (is == null) {
				return false;
			}

			file = new File(fileName);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int n = 0;

			while ((n = is.read(buffer)) > 0) {
				fos.write(buffer, 0, n);
			}
			fos.close();
			is.close();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Compares package names case-insensitively and stops at the first match.
	 */
	public boolean isHuafubaoInstalled() {
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		boolean isInstalled = false;
		for (int i = 0; i < packages.size(); i++) {
			packageInfo = packages.get(i);
			if (packageInfo.packageName.equalsIgnoreCase("com.dallanex.huafubao")) {
				isInstalled = true;
				break;
			}
		}
		return isInstalled;
	}

	/**
	 * 安全拷贝
	 */
	public boolean copyAssetSafely(Context context, String assetFileName, String fileName) {
		// Delegates the copy to HttpRequest.copyAssetFile using the given context. Any exception
		// yields false.
		boolean success = false;
		try {
			HttpRequest httpRequest = new HttpRequest(this.context);
			success = httpRequest.copyAssetFile(context, assetFileName, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Package-visible for UpdateHandler. Nulling the field makes a second call do nothing.
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

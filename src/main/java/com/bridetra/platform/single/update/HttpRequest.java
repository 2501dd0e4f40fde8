/*
 * Blocking HTTP helpers for updates, to be called off the main thread. post sends a JSON body and
 * returns the reply as text, download saves a URL to a file, and copyAssetFile copies a bundled
 * asset. All three share copy, which always closes both streams.
 */
package com.bridetra.platform.single.update;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 话付宝更新用的 HTTP 请求：提交版本信息、下载安装包、拷贝内置安装包
 */
public class HttpRequest {

	static final int TIMEOUT = 15000;

	public HttpRequest(Context context) {
	}

	/**
	 * 以 POST 提交 data，返回应答正文
	 */
	public String post(String data, String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(data.getBytes("UTF-8"));
			os.close();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// copy closes the connection stream and the buffer before the text is decoded.
			copy(conn.getInputStream(), bos);
			return bos.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 把 url 的内容下载到 fileName
	 */
	public boolean download(String url, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			copy(conn.getInputStream(), new FileOutputStream(fileName));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把 assets 中的 assetFileName 拷贝为 fileName
	 */
	public boolean copyAssetFile(Context context, String assetFileName, String fileName) throws IOException {
		File file = new File(fileName);
		// Deletes the old file first, so the copy never appends to a stale one.
		if (file.exists()) {
			file.delete();
		}
		// Throws IOException if the asset is missing; it only returns true when the copy finished.
		copy(context.getAssets().open(assetFileName), new FileOutputStream(file));
		return true;
	}

	/**
	 * Reads 1 KB chunks until read returns 0 or -1. The finally block closes both streams on
	 * success and on failure.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) > 0) {
				os.write(buffer, 0, n);
			}
		} finally {
			is.close();
			os.close();
		}
	}
}

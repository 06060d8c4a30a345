/*
 * Posts a file as a hand-built multipart/form-data body: the policy and signature text fields,
 * then the file part, then the closing boundary. Any exception or non-2xx status is logged and
 * returned as null, so callers only need a null check. The connection is disconnected in finally
 * on every path.
 */
package com.nordenia.superseller.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;

/**
 * 又拍云表单API上传
 */
public class Uploader {

	private static final String API_URL = "http://v0.api.upyun.com/";

	/**
	 * The body is split on this boundary, so it must not appear inside the field values or the
	 * file bytes.
	 */
	private static final String BOUNDARY = "----SuperSellerFormBoundary7MA4YWxkTrZu0gW";

	private static final String LINE_END = "\r\n";

	/**
	 * 以multipart/form-data把policy、signature和文件POST到 http://v0.api.upyun.com/&lt;bucket&gt;
	 * @return 成功（HTTP 2xx）返回服务器应答，失败返回null
	 */
	public static String upload(String policy, String signature, String bucket, File file) {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(API_URL + bucket);
			conn = (HttpURLConnection) url.openConnection();
			// 30 s to connect and 60 s for each read.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// writeBytes keeps only the low byte of each char, so it is used only for ASCII text;
			// the filename and field values are written as UTF-8 bytes.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "policy", policy);
			writeField(out, "signature", signature);
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
					.getBytes("UTF-8"));
			out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The CRLF ends the file data, and the trailing "--" after the boundary marks the end
			// of the body.
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();

			// Reading the status waits for the server's answer. Error codes return before
			// getInputStream, which throws for 4xx and 5xx responses.
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				NLog.e("upyun upload failed: " + code);
				return null;
			}
			return readAll(conn.getInputStream());
		} catch (Exception e) {
			NLog.e(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 备份上传成功后调用。恢复时下载请求本身已不使用缓存，这里不需要再做网络操作。
	 */
	public static void refreshCache(Context context) {
	}

	private static void writeField(DataOutputStream out, String name, String value) throws Exception {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
		out.write(value.getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	private static String readAll(InputStream in) throws Exception {
		// Reads the whole response and decodes it as UTF-8.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}

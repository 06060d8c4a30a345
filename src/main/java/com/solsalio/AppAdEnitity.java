/*
 * Holds one app entry of an ad list: descriptive text and version fields set once in the
 * constructor, plus a status that starts at 0. The status is the only field with a setter, so it
 * is the only one changed after construction.
 */
package com.solsalio;

/**
 * One app of the exchange ad list with its download status (cn.aduu.exchange.ApkDownloadStatus).
 */
public class AppAdEnitity {
	private String icon;
	private String appName;
	private String simpleMemo;
	private String download_url;
	private String packageName;
	private int vcode;
	private String vname;
	private String userNum;
	private String size;
	/**
	 * The constructor does not set it, so it stays 0 until setStatus is called; AppAdListAdapter
	 * prints it as a raw number.
	 */
	private int status;

	public AppAdEnitity(String icon, String appName, String simpleMemo, String download_url,
			String packageName, int vcode, String vname, String userNum, String size) {
		this.icon = icon;
		this.appName = appName;
		this.simpleMemo = simpleMemo;
		this.download_url = download_url;
		this.packageName = packageName;
		this.vcode = vcode;
		this.vname = vname;
		this.userNum = userNum;
		this.size = size;
	}

	public String getAppName() {
		return appName;
	}

	public String getSimpleMemo() {
		return simpleMemo;
	}

	public String getDownload_url() {
		return download_url;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getVcode() {
		return vcode;
	}

	public String getVname() {
		return vname;
	}

	public String getSize() {
		return size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

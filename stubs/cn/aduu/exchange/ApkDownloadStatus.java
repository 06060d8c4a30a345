// Stand-in for the aduu ad-exchange SDK (not served by any registry): the download state of an
// ad's app. Nothing is ever downloaded, so the state is always "not downloaded".
package cn.aduu.exchange;

import android.content.Context;

public class ApkDownloadStatus {

	/** 未下载 */
	public static final int STATUS_NOT_DOWNLOADED = 0;

	public ApkDownloadStatus(Context context, String downloadUrl, String packageName, int vcode, String vname) {
	}

	public int getStatus() {
		return STATUS_NOT_DOWNLOADED;
	}
}

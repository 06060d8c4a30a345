// Stand-in for the Umeng auto-update SDK (not served by any registry): never checks for or offers
// an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void update(Context context) {
	}
}

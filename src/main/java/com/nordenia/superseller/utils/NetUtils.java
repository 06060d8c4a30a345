/*
 * Sorts the active network into one of four int codes (none, slow mobile, fast mobile, Wi-Fi)
 * using ConnectivityManager. isHighSpeedNet reduces that code to a yes or no for fast mobile or
 * Wi-Fi. Mobile speed is judged only by the radio subtype.
 */
package com.nordenia.superseller.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetUtils {
	/**
	 * These constants are private, so callers outside the class compare against the documented
	 * numbers -1 to 3.
	 */
	private static final int NET_TYPE_NO = -1; // 无网
	private static final int NET_TYPE_MOBILE_SLOW = 1; // 低速移动网络
	private static final int NET_TYPE_MOBILE_FAST = 2; // 高速移动网络
	private static final int NET_TYPE_WIFI = 3; // Wifi

	/**
	 * 网络是否是高速网络(高速移动网络, WIFI)
	 */
	public static boolean isHighSpeedNet(Context ctx) {
		int netType = getNetState(ctx);
		return (netType == NET_TYPE_MOBILE_FAST) || (netType == NET_TYPE_WIFI);
	}

	/**
	 * 获取系统网络状态
	 *
	 * @return -1 未联网或其他网络 <br>
	 * 1 -> 低速移动网络<br>
	 * 2 -> 高速移动网络 <br>
	 * 3 -> WIFI <br>
	 */
	public static int getNetState(Context ctx) {
		ConnectivityManager connectManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// This is null when no network is active, which leaves the result at NET_TYPE_NO.
		NetworkInfo network = connectManager.getActiveNetworkInfo();
		int type = NET_TYPE_NO;

		if (null != network) {
			// Any other connection type, such as Ethernet or Bluetooth, also stays NET_TYPE_NO.
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				type = NET_TYPE_WIFI;
			} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
				// 移动网络，按子类型区分速度
				switch (network.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_UMTS:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_HSDPA:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_HSUPA:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						type = NET_TYPE_MOBILE_FAST;
						break;
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						type = NET_TYPE_MOBILE_FAST;
						break;
					// Every subtype not listed above, such as GPRS or EDGE, counts as slow mobile.
					default:
						type = NET_TYPE_MOBILE_SLOW;
						break;
				}
			}
		}
		return type;
	}
}

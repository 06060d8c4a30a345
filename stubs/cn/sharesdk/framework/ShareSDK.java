// Stand-in for ShareSDK (not served by any registry): initSDK does nothing; sharing goes through
// OnekeyShare.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

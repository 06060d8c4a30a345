// Stand-in for the JPush (极光推送) client SDK (not served by any registry): only the alias call
// that utils/PushUtils uses. No network; it reports the alias as set at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (callback != null) {
			callback.gotResult(0, alias, null);
		}
	}
}

// Stand-in for the JPush (极光推送) client SDK (not served by any registry): the callback of
// JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int responseCode, String alias, Set<String> tags);
}

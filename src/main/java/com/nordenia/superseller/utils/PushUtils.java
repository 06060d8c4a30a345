/*
 * Registers a device alias with JPush. The call returns at once and the outcome arrives later in
 * the callback, where a nonzero code is only logged.
 */
package com.nordenia.superseller.utils;

import java.util.Set;

import android.content.Context;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 极光推送
 */
public class PushUtils {

	/**
	 * 设置推送别名（绑定的用户名）
	 */
	public static void setAlias(Context context, String alias) {
		JPushInterface.setAlias(context, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if (code != 0) {
					NLog.e("set push alias failed: " + code + " " + alias);
				}
			}
		});
	}
}

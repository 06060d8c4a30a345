/*
 * Adds only a constructor that passes the context to PersistentBiz.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

public class SplashBiz extends PersistentBiz {

	public SplashBiz(Context ctx) {
		super(ctx);
	}
}

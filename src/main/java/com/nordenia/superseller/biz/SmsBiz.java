/*
 * Adds nothing to ContentBiz beyond a constructor passing the context through.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

public class SmsBiz extends ContentBiz {

	public SmsBiz(Context ctx) {
		super(ctx);
	}

}

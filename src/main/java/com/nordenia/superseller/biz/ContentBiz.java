/*
 * Stores a Context for subclasses, set once by the protected constructor.
 */
package com.nordenia.superseller.biz;

import android.content.Context;

public class ContentBiz {
    protected Context ctx;

    protected ContentBiz(Context ctx) {
        this.ctx = ctx;
    }

}

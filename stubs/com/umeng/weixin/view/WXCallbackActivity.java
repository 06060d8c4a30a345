// Stand-in for the Umeng social-share WeChat module (not served by any registry): the base of
// wxapi/WXEntryActivity, a plain Activity.
package com.umeng.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	/** Has no UI of its own: closes once started. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}

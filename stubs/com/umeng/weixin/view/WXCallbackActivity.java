// Stand-in for the Umeng social-share WeChat module (not served by any registry): the base of
// wxapi/WXEntryActivity, a plain Activity.
package com.umeng.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}

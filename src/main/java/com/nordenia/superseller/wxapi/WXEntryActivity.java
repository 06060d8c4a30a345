/*
 * Takes all its behavior unchanged from WXCallbackActivity and adds no members.
 */
package com.nordenia.superseller.wxapi;

import com.umeng.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}

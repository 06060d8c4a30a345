// Stand-in for the aduu ad-exchange SDK (not served by any registry): no network, it always
// answers that there are no ads (onStart, onReceiveFail, onFinish, posted to the main thread).
package cn.aduu.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ExchangeManager {

	/** 没有广告 */
	public static final int CODE_NO_AD = -1;

	public void getAdlist(Context context, final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onReceiveFail(CODE_NO_AD, "暂无广告");
				listener.onFinish();
			}
		});
	}
}

// Stand-in for the aduu ad-exchange SDK (not served by any registry): the callbacks of
// ExchangeManager.getAdlist.
package cn.aduu.exchange;

public interface AdListener {

	void onStart();

	void onFinish();

	void onReceiveFail(int code, String description);

	void onReceiveSuccess(AdList list);
}

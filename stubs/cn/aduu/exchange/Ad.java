// Stand-in for the aduu ad-exchange SDK (not served by any registry): one ad of the list. The
// stand-in never hands out ads, so this only carries the getters ExchangeActivity reads.
package cn.aduu.exchange;

public class Ad {

	private String vcode;
	private String icon;
	private String app_name;
	private String detail;
	private String ad_id;
	private String simple_memo;
	private String down_url;
	private String pname;
	private String vname;
	private String userNum;
	private String size;

	public String getVcode() {
		return vcode;
	}

	public String getIcon() {
		return icon;
	}

	public String getApp_name() {
		return app_name;
	}

	public String getDetail() {
		return detail;
	}

	public String getAd_id() {
		return ad_id;
	}

	public String getSimple_memo() {
		return simple_memo;
	}

	public String getDown_url() {
		return down_url;
	}

	public String getPname() {
		return pname;
	}

	public String getVname() {
		return vname;
	}

	public String getUserNum() {
		return userNum;
	}

	public String getSize() {
		return size;
	}
}

/*
 * Holds a contact's name, id, number and text fields, with equality and hash code based only on
 * num, so entries with the same number count as duplicates in sets and maps.
 */
package com.nordenia.superseller.to;

/**
 * 
 * 联系人信息类
 *
 */
public class ContactTO implements Cloneable {
	
	public String name;
	
	public long id;

	public String num;
	
	/** 短信内容 */
	public String smsContent;
	
	/** 拼音首字母 */
	public String firstText;
	
	/** 短信日期 */
	public String simpleDate;

	@Override
	public int hashCode() {
		// num must be non-null before this object is hashed or compared.
		return num.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ContactTO)) {
			return false;
		}
		return num.equals(((ContactTO) obj).num);
	}

	@Override
	public String toString() {
		return "ContactTO [name=" + name + ", id=" + id + ", num=" + num
				+ ", smsContent=" + smsContent + ", simpleDate=" + simpleDate
				+ ", firstText=" + firstText + "]";
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		ContactTO to = (ContactTO) super.clone();
		return to;
	}
}

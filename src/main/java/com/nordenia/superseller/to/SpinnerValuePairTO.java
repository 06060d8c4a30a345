package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 下拉框的一项: id 与显示的文字. toString() 返回 value, ArrayAdapter 用它显示.
 */
public class SpinnerValuePairTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;

	public String value;

	public SpinnerValuePairTO(long id, String value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}

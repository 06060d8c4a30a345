/*
 * Wraps a list of CustomerTO results in a single field.
 */
package com.nordenia.superseller.to;

import java.util.ArrayList;

/**
 * 
 * 客户查询结果
 * 
 */
public class CustomerTOCallableResult {
	
	public ArrayList<CustomerTO> result;
}

/*
 * Holds one help entry: a title, description text and int resource ids for its image and
 * thumbnail.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 
 * 帮助説明
 * 
 * 
 */
public class HelpContentTO implements Serializable {

	private static final long serialVersionUID = 4892599004617534669L;
	

	
	public String title;
	
	public int imgResId;

	public String desc;
	
	public int thumbResId;
	
}

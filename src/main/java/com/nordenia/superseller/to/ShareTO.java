/*
 * Serializable holder for a share's title, text, image name and type.
 */
package com.nordenia.superseller.to;

import java.io.Serializable;

/**
 * 
 * 分享传输对象
 * 
 */
public class ShareTO implements Serializable {

	public String title;
	
	public String shareText;
	
	public String imageName;
	
	public String type;
}

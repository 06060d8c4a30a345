package com.nordenia.superseller.vo;

/**
 * Plain holder of a name and an int icon; nothing is validated.
 */
public class DrawerItemVO {

	public String name;

	public int icon;
}

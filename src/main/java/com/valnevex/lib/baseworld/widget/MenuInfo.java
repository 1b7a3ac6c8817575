/*
 * Holds a group name and its item labels; items starts as null.
 */
package com.valnevex.lib.baseworld.widget;

public class MenuInfo {
	public String name;
	
	public String[] items;

	public MenuInfo(String name) {
		super();
		this.name = name;
	}
	
}

package com.obvotra.components.utils;

/**
 * A child row of an expandable drawer entry (a category)
 */
public class ExpandListChild {

	private String name;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}

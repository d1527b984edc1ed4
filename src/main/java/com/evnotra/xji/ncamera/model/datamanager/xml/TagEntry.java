/*
 * Pairs the class being filled with the tag name that closes it; readElements stops at the end tag
 * whose name equals tagName.
 */
package com.evnotra.xji.ncamera.model.datamanager.xml;

public final class TagEntry {
	private Class<?> type;
	private String tagName;

	public TagEntry() {

	}

	public TagEntry(Class<?> type, String tagName) {
		super();
		this.type = type;
		this.tagName = tagName;
	}

	public final Class<?> getType() {
		return type;
	}

	public final String getTagName() {
		return tagName;
	}
}

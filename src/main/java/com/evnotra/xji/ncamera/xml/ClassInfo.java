package com.evnotra.xji.ncamera.xml;

/**
 * XML 뼈대 만들기에서 사용되는 단순 객체
 * 
 */
public final class ClassInfo {
	/** Class type **/
	private Class<?> type;
	/** Element tag name */
	private String tag;
	
	/**
	 * Constructor
	 */
	public ClassInfo() { }
	
	/**
	 * Constructor
	 * 
	 * @param type Data model class type
	 * @param tag Element tag name
	 */
	public ClassInfo(Class<?> type, String tag) {
		// The tag must match the element name exactly, because parsing of this entry stops at the
		// first end tag with that name.
		this.type = type;
		this.tag = tag;
	}
	
	/**
	 * Getter for the data model class type.
	 * 
	 * @return Data model class type
	 */
	public final Class<?> getType() {
		return this.type;
	}
	
	/**
	 * Getter for the element tag name.
	 * 
	 * @return Element tag name
	 */
	public final String getTag() {
		return this.tag;
	}
}

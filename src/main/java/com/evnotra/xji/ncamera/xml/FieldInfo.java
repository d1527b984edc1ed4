package com.evnotra.xji.ncamera.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * FieldInfo is an identifier for XML tag and represents the entity which allows binding of XML tag to the data model's field.  
 * 
 */
public final class FieldInfo {
	/** XML Tag Name */
	private String tagName;
	/** Field Unique Name */
	private String fieldName;
	/** Field Type */
	private Class<?> type;
	/** Kind of field */
	private FieldKind kind;
	/** Field */
	private Field field;
	/** Set Method */
	private Method setMethod;
	/** Add Method */
	private Method addMethod;
	
	/**
	 * Getter for the XML tag name.
	 * 
	 * @return XML tag name
	 */
	public final String getTagName() {
		return this.tagName;
	}
	
	/**
	 * Setter for the XML tag name.
	 * 
	 * @param tagName XML tag name
	 */
	public final void setTagName(String tagName) {
		this.tagName = tagName;
	}
	
	/**
	 * Getter which retrieves the field type.
	 * 
	 * @return Java type
	 */
	public final Class<?> getType() {
		return this.type;
	}
	
	/**
	 * Setter of the field type.
	 * 
	 * @param type Object type
	 */
	public final void setType(Class<?> type) {
		this.type = type;
	}

	/**
	 * Getter which retrieve the kind of field.
	 * 
	 * @return {@link FieldKind}
	 */
	public final FieldKind getKind() {
		// The kind stays NOTDEFINED until both a matching field and its set or add method are
		// found. The deserializer then skips the element.
		return this.kind;
	}

	/**
	 * Sets the kind of field.
	 * 
	 * @param kind {@link FieldKind}
	 */
	public final void setKind(FieldKind kind) {
		this.kind = kind;
	}
	
	/**
	 * Getter which returns a field 
	 * 
	 * @return {@link Field}
	 */
	public final Field getField() {
		return this.field;
	}
	
	/**
	 * Sets the field.
	 * 
	 * @param field {@link Field}
	 */
	public final void setField(Field field) {
		this.field = field;
	}
	
	/**
	 * Getter which retrieves the set method
	 * 
	 * @return Method
	 */
	public final Method getSetMethod() {
		// This is set only for fields that are not collections. It is null when no matching setter
		// exists, and then invokeSetMethod does nothing.
		return this.setMethod;
	}
	
	/**
	 * Setter which sets the method given as parameter as set method
	 *  
	 * @param setMethod Set method
	 */
	public final void setSetMethod(Method setMethod) {
		this.setMethod = setMethod;
	}
	
	/**
	 * Getter which retrieves add method in collection
	 * 
	 * @return Method
	 */	
	public final Method getAddMethod() {
		// This is set only for Collection or Map fields. Its one parameter is the @ItemType type,
		// or Object when that annotation is absent.
		return this.addMethod;
	}
	
	/**
	 * Setter which sets the method given as parameter as add method 
	 * 
	 * @param addMethod Add method
	 */
	public final void setAddMethod(Method addMethod) {
		this.addMethod = addMethod;
	}
	
	/**
	 * Getter which retrieves the field name.
	 * 
	 * @return Field name
	 */
	public final String getFieldName() {
		// This is null when the tag is neither a usable identifier nor an @XmlName value, and such
		// entries keep the kind NOTDEFINED.
		return this.fieldName;
	}
	
	/**
	 * Setter which sets the field name.
	 *  
	 * @param fieldName Field name
	 */
	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
}

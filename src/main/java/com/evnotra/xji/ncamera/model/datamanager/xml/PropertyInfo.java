/*
 * Holds what the deserializer's createDescriptor learns about one XML element: the matching field
 * and its type, the set or add method found for it, and the ValueKind that decides how
 * readElements handles the element's content.
 */
package com.evnotra.xji.ncamera.model.datamanager.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class PropertyInfo {

	private String xmlName;

	private Class<?> type;

	/**
	 * Stays NOTDEFINED unless a matching setter or adder was found, so the element is skipped.
	 */
	private ValueKind kind;

	private Field field;

	private Method setter;

	/**
	 * Filled instead of setter for Collection or Map fields.
	 */
	private Method adder;

	private String fieldName;

	public final void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	public final Class<?> getType() {
		return type;
	}

	public final void setType(Class<?> type) {
		this.type = type;
	}

	public final ValueKind getKind() {
		return kind;
	}

	public final void setKind(ValueKind kind) {
		this.kind = kind;
	}

	public final Field getField() {
		return field;
	}

	public final void setField(Field field) {
		this.field = field;
	}

	public final Method getSetter() {
		return setter;
	}

	public final void setSetter(Method setter) {
		this.setter = setter;
	}

	public final Method getAdder() {
		return adder;
	}

	public final void setAdder(Method adder) {
		this.adder = adder;
	}

	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}

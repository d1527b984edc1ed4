package com.evnotra.xji.ncamera.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to manage a mapping relationship between reserved word and the XML tag. 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XmlName {
	/**
	 * XML tag name mapped to the annotated field.
	 * 
	 * @return XML tag name
	 */
	String value();
}

/*
 * Maps a field to an XML element name that is not a valid Java identifier or is reserved.
 */
package com.evnotra.xji.ncamera.model.datamanager.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface XmlName {

	public String name();
}

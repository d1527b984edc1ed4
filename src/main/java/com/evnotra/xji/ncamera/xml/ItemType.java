package com.evnotra.xji.ncamera.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used to inquire the type information on the component item of the collections defined in the data model.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ItemType {
	/**
	 * Getter which retrieves the collection item type.
	 *  
	 * @return Collection item type
	 */
	Class<?> type();
}

/*
 * Names a collection field's item class, which sets the adder's parameter type and how each item
 * element is read.
 */
package com.evnotra.xji.ncamera.model.datamanager.xml;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface CollectionItem {
	Class<?> type();
}

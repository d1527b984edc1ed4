package com.evnotra.xji.ncamera.model.datamanager.xml;

/**
 * Decides how readElements consumes an element's content.
 */
public enum ValueKind {
	// an undefined value or a definition not found
	NOTDEFINED, 
	// a pseudo-primitive
	PSEUDOPRMIMITIVE, 
	// a composite
	COMPOSITE, 
	// a collection value
	COLLECTION

}

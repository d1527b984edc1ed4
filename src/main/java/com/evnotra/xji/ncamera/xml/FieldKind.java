package com.evnotra.xji.ncamera.xml;

/**
 * FieldKind : Enumeration representing the field (member) attribute of the domain data model
 * 
 */
public enum FieldKind { 
	/** Undefined */
	NOTDEFINED, 
	
	/** Pseudo-Primitive : String, primitive and Date type */
	PSEUDOPRMIMITIVE, 
	
	/** Composite type : User-defined classes */
	COMPOSITE, 
	
	/** Collection */
	COLLECTION };

/*
 * Holds one response item's properties as raw strings, with a getter and a setter for each field.
 * No value is parsed here, so sizes, counts and dates stay as text and callers must convert them.
 * Each field starts as null, so a property that was never set reads as null.
 */
package com.evnotra.xji.ncamera.webdav.response;

/**
 * Resource properties of a response item.
 */
public final class ResourceProperties {
	/**
	 * Kept in whatever text form the server sent. The same holds for getlastmodified and
	 * lastaccessed.
	 */
	private String creationdate;
	private String copyright;
	private String fileuploadstatus;
	private String getlastmodified;
	private String resourceno;
	private String resourcetype;
	/**
	 * A byte size as text. Long.parseLong would throw on null or on anything that is not digits.
	 */
	private String getcontentlength;
	private String shareno;
	/**
	 * A count kept as text, for example "3".
	 */
	private String subfoldercnt;
	private String thumbnailpath;
	private String lastaccessed;
	private String virusstatus;
	
	private String sharedinfo;
	private String protect;
	

	public final String getCopyright() {
		return copyright;
	}

	public final void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public final String getResourceno() {
		return resourceno;
	}

	public final void setResourceno(String resourceno) {
		this.resourceno = resourceno;
	}

	public final String getResourcetype() {
		return resourcetype;
	}

	public final void setResourcetype(String resourcetype) {
		this.resourcetype = resourcetype;
	}

	/**
	 * The accessor names repeat the field name after get or set, which gives a doubled "get" here
	 * and in getGetlastmodified.
	 */
	public final String getGetcontentlength() {
		return getcontentlength;
	}

	public final void setGetcontentlength(String getcontentlength) {
		this.getcontentlength = getcontentlength;
	}

	/**
	 * protect has no declared format. Any string, or null, is stored as given.
	 */
	public final String getProtect() {
		return protect;
	}
	
	public final void setProtect(String protect){
		this.protect = protect;
	}

	public final String getCreationdate() {
		return creationdate;
	}

	public final void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}

	public final String getGetlastmodified() {
		return getlastmodified;
	}

	public final void setGetlastmodified(String getlastmodified) {
		this.getlastmodified = getlastmodified;
	}

	public final String getLastaccessed() {
		return lastaccessed;
	}

	public final void setLastaccessed(String lastaccessed) {
		this.lastaccessed = lastaccessed;
	}

	public final String getSubfoldercnt() {
		return subfoldercnt;
	}

	public final void setSubfoldercnt(String subfoldercnt) {
		this.subfoldercnt = subfoldercnt;
	}

	public final String getThumbnailpath() {
		return thumbnailpath;
	}

	public final void setThumbnailpath(String thumbnailpath) {
		this.thumbnailpath = thumbnailpath;
	}

	public final String getFileuploadstatus() {
		return fileuploadstatus;
	}

	public final void setFileuploadstatus(String fileuploadstatus) {
		this.fileuploadstatus = fileuploadstatus;
	}


	public final String getSharedinfo() {
		return sharedinfo;
	}

	public final void setSharedinfo(String sharedinfo) {
		this.sharedinfo = sharedinfo;
	}

	public final String getShareno() {
		return shareno;
	}

	public final void setShareno(String shareno) {
		this.shareno = shareno;
	}

	/**
	 * Like every other property, this is returned exactly as it was last set.
	 */
	public final String getVirusstatus() {
		return virusstatus;
	}

	public final void setVirusstatus(String virusstatus) {
		this.virusstatus = virusstatus;
	}




}

/*
 * Holds one layout template, pairing its photo count with a raw resource id; a parent's children
 * list carries the full set.
 */
package com.evnotra.xji.ncamera.view.activitys.imageeditor.layout.widget.layouteditor;

import java.util.List;

public final class LayoutTemplate {
	
	public LayoutTemplate(){}
	
	public LayoutTemplate(int column,int res){
		this.columns = column;
		this.resId = res;
	}

	public int columns;

	public boolean checked = false;
	
	public int resId;

	public List<LayoutTemplate> children;
}

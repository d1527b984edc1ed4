package com.evnotra.xji.ncamera.view.common.widget.gridview.xml.xmlbean;

import com.evnotra.xji.ncamera.view.common.widget.gridview.xml.XmlElement;

/**
 * The outline of a cell: its GPosition children, in order.
 */
public class GPolygon extends XmlElement {

	public GPolygon() {
	}
}

package com.evnotra.xji.ncamera.webdav.response;

import com.evnotra.xji.ncamera.xml.ItemType;
import com.evnotra.xji.ncamera.model.datamanager.xml.CollectionItem;

/**
 * A response item: its href and its properties.
 */
public final class FolderItem {
	private String href;

	// The parsers map the nested element to ResourceProperties.
	@ItemType(type = ResourceProperties.class)
	@CollectionItem(type = ResourceProperties.class)
	private ResourceProperties prop = new ResourceProperties();

	public final String getHref() {
		return href;
	}

	public final ResourceProperties getProp() {
		return prop;
	}

	public final void setHref(String href) {
		this.href = href;
	}

	public final void setProp(ResourceProperties prop) {
		this.prop = prop;
	}

}

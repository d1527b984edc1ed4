/*
 * Collects the FolderItem entries of a response. The annotations mark each list element as a
 * FolderItem.
 */
package com.evnotra.xji.ncamera.webdav.response;

import com.evnotra.xji.ncamera.xml.ItemType;
import com.evnotra.xji.ncamera.model.datamanager.xml.CollectionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of response items.
 */
public final class MultiStatus {
	public MultiStatus() {
	}

	@ItemType(type = FolderItem.class)
	@CollectionItem(type = FolderItem.class)
	private transient List<FolderItem> propstat = new ArrayList<FolderItem>();

	public final List<FolderItem> getPropstat() {
		return propstat;
	}

	public final void addPropstat(FolderItem item) {
		// Keeps call order and keeps duplicates.
		propstat.add(item);
	}

}

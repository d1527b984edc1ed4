package com.evnotra.xji.ncamera.ndrive.api.xml.bean;

import com.evnotra.xji.ncamera.webdav.response.MultiStatus;
import com.evnotra.xji.ncamera.xml.ItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of GetList.ndrive: its response elements, each a WebDAV multistatus.
 */
public final class FolderListResult {
	@ItemType(type = MultiStatus.class)
	private List<MultiStatus> response = new ArrayList<MultiStatus>();

	public final List<MultiStatus> getResponse() {
		return response;
	}

	public final void addResponse(MultiStatus item) {
		response.add(item);
	}
}

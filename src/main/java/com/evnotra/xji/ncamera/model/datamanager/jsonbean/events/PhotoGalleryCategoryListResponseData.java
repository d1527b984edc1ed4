/*
 * Response body whose Themes field holds the Theme entries.
 */
package com.evnotra.xji.ncamera.model.datamanager.jsonbean.events;

import java.util.Collection;

public class PhotoGalleryCategoryListResponseData {
    public Collection<Theme> Themes;
}

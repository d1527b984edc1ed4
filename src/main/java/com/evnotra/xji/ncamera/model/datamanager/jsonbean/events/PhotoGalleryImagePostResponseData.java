/*
 * Response body that wraps a MissionUploadData under the result field.
 */
package com.evnotra.xji.ncamera.model.datamanager.jsonbean.events;

public class PhotoGalleryImagePostResponseData {
    public MissionUploadData result;
}

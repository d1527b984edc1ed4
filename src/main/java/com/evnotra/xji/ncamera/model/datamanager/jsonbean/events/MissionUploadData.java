/*
 * Plain response body holding a message string and a code string, filled by field name.
 */
package com.evnotra.xji.ncamera.model.datamanager.jsonbean.events;

public class MissionUploadData {
    public String msg;
    public String code;
}

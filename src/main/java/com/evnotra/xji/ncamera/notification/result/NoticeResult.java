/*
 * Result of a notice response: a result code and the notice record.
 */
package com.evnotra.xji.ncamera.notification.result;

public class NoticeResult {
  public String resultCode;
  public NoticeData notice;
}

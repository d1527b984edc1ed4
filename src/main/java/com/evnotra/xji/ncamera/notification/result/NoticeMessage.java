/*
 * Wraps the result of a notice response in a single field.
 */
package com.evnotra.xji.ncamera.notification.result;

public class NoticeMessage {
  public NoticeResult result;
}

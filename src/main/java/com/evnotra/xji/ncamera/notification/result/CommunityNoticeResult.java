/*
 * Top-level notice response with an error part and a message part.
 */
package com.evnotra.xji.ncamera.notification.result;

public class CommunityNoticeResult {
  public NoticeError error;
  public NoticeMessage message;
}

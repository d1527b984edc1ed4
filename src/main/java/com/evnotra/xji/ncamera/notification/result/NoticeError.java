/*
 * Error part of a notice response: a code, a message and a detail string.
 */
package com.evnotra.xji.ncamera.notification.result;

public class NoticeError {

  public String code;
  public String message;
  public String detail;
}

/*
 * Plain notice record with public fields, plus an enum that maps each notice kind to its string
 * form.
 */
package com.evnotra.xji.ncamera.notification.result;

public class NoticeData {

  public long exposureDate;
  public String noticeType; // update, normal
  public String noticeLinkType;
  public String noticeService;
  public String title;
  public String appVersion;
  public String link;
  public int seq;
  public String serviceAppPackage;

  public enum NoticeType {

    NORMAL_EVNET("normal"), UPDATE("update");

    private String type;

    public final String getType() {
      return type;
    }

    NoticeType(String type) {
      this.type = type;
    }

    /**
     * Scans both kinds in declaration order; "update" gives UPDATE, while an unmatched or null
     * string gives null, so callers must check the result.
     */
    public static NoticeType findType(String type) {
      for (NoticeType f : values()) {
        if (f.getType().equals(type)) return f;
      }
      return null;
    }
  }
}

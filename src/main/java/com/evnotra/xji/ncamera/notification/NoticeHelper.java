/*
 * Empty final class with no members, so it holds no state and adds no behavior.
 */
package com.evnotra.xji.ncamera.notification;

public final class NoticeHelper {
}

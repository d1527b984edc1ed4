/*
 * Empty generic abstract base, parameterised by an event object type and a page-parameter type.
 */
package com.evnotra.xji.ncamera.view.activitys.events;

public abstract class EventPageBase<EventObject, EventPageParams> {
}

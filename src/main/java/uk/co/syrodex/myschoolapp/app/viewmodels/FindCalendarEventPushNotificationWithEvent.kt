/*
 * Passes the event straight to onResult and returns its answer unchanged.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal suspend fun CalendarViewModel.findCalendarEventPushNotificationWithEvent(onResult: (CalendarEvent?) -> Boolean, event: CalendarEvent): Boolean {
    return onResult(event)
}

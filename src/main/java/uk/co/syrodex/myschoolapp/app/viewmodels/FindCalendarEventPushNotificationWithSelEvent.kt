/*
 * Converts the selected event with toEvent, passes it to onResult and returns the callback's
 * answer unchanged.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt

internal suspend fun CalendarViewModel.findCalendarEventPushNotificationWithSelEvent(onResult: (CalendarEvent?) -> Boolean, selEvent: CalendarEventExt): Boolean {
    return onResult(selEvent.toEvent())
}

/*
 * Calls onResult with null and returns its answer unchanged.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal suspend fun CalendarViewModel.findCalendarEventPushNotificationWithNull(onResult: (CalendarEvent?) -> Boolean): Boolean {
    return onResult(null)
}

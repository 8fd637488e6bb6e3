/*
 * Replaces calendarEvents with the given list, and a null list is stored as is.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal suspend fun CalendarViewModel.filterCalendarEvents(events: List<CalendarEvent>?) {
    calendarEvents.value = events
}

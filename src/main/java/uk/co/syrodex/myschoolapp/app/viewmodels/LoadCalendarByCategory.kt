/*
 * Replaces calendarEventsCategory with the given list, and a null list is stored too.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal suspend fun CalendarViewModel.loadCalendarByCategory(categoryList: List<CalendarEvent>?) {
    calendarEventsCategory.value = categoryList
}

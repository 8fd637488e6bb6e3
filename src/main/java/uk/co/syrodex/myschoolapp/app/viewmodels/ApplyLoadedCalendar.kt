/*
 * Stores a loaded calendar: the category map always replaces events, but a null filtered list
 * leaves calendarEventsFiltered unchanged.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal suspend fun CalendarViewModel.applyLoadedCalendar(ev: Map<Category, List<CalendarEvent>>, eventFiltered:  List<CalendarEvent>?) {

    events.value = ev
    eventFiltered?.let {
        calendarEventsFiltered.value = eventFiltered
    }
}

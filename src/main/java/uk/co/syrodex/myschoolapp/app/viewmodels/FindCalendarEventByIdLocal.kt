/*
 * Converts the selected event with toEvent and returns the listener's answer, and no view-model
 * state changes.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt

internal suspend fun CalendarViewModel.findCalendarEventByIdLocal(listener: (CalendarEvent?) -> Boolean, selEvent: CalendarEventExt): Boolean {
    return listener(selEvent.toEvent())
}

/*
 * Publishes the selected event, converted by toEvent, as the current lookup result in
 * findCalendarEvents.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt

internal suspend fun CalendarViewModel.findCalendarEventById(selEvent: CalendarEventExt) {
    findCalendarEvents.value = selEvent.toEvent()
}

/*
 * Posts the event that reloadCalendar read back from the store after a successful refresh as the
 * model's latest event.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal class ReloadEventInDbPost(
    private val model: CalendarViewModel,
    private val eventInDb: CalendarEvent
) : Runnable {
    override fun run() {
        model._latestEvent.postValue(eventInDb)
    }
}

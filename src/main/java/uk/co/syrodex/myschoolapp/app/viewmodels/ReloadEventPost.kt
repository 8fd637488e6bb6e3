/*
 * Posts the caller's own event as the latest event; reloadCalendar uses it when the API reply
 * fails.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal class ReloadEventPost(
    private val model: CalendarViewModel,
    private val event: CalendarEvent
) : Runnable {
    override fun run() {
        model._latestEvent.postValue(event)
    }
}

/*
 * Clears the model's latest event with postValue, which works from a background thread.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal class ReloadCalendarClear(private val model: CalendarViewModel) : Runnable {
    override fun run() {
        model._latestEvent.postValue(null)
    }
}

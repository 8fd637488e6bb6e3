/*
 * Clears the lookup result so that findCalendarEvents holds null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal suspend fun CalendarViewModel.findCalendarEventByIdClear() {
    findCalendarEvents.value = null
}

/*
 * Posts null as the latest event; postValue delivers the change later on the main thread.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal suspend fun CalendarViewModel.clearLatestEvent() {
    _latestEvent.postValue(null)
}

/*
 * Sets the absence report message on MainViewModel back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

suspend fun MainViewModel.clearAbsenceReport()
{
    absenceReportMessage.value = null
}

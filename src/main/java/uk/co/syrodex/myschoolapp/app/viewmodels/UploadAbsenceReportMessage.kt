/*
 * When invoked, stores the given message in the view model's absenceReportMessage value.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal class UploadAbsenceReportMessage (private val model: MainViewModel, private val message: String) {

    operator fun invoke(){

        model.absenceReportMessage.value = message

    }

}

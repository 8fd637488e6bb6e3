/*
 * When invoked, clears the view model's uploadCheck value back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal class UploadCheckReset (private val model: MainViewModel) {

    operator fun invoke() {

        model.uploadCheck.value = null

    }

}

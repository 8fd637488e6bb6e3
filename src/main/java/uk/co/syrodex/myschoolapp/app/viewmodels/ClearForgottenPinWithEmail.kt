/*
 * Sets the view model's forgottenPinWithEmail back to null when run, undoing
 * SetForgottenPinWithEmailTrue.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearForgottenPinWithEmail(private val viewModel: ApiViewModel) {
    fun run() { viewModel.forgottenPinWithEmail.value = null }
}

/*
 * Sets the view model's forgottenPinWithEmail to true when run, and ClearForgottenPinWithEmail
 * sets it back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class SetForgottenPinWithEmailTrue(private val viewModel: ApiViewModel) {
    fun run() { viewModel.forgottenPinWithEmail.value = true }
}

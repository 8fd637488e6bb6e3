/*
 * Sets the view model's checkPostCode flag to false whenever run is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class SetCheckPostCodeFalse(private val viewModel: ApiViewModel) {
    fun run() { viewModel.checkPostCode.value = false }
}

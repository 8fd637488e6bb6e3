/*
 * Sets the view model's checkPostCode flag to true whenever run is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class SetCheckPostCodeTrue(private val viewModel: ApiViewModel) {
    fun run() { viewModel.checkPostCode.value = true }
}

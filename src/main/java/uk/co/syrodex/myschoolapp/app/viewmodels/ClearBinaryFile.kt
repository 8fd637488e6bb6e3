/*
 * Wraps one action that sets the view model's binaryFile back to null when run.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearBinaryFile(private val viewModel: ApiViewModel) {
    fun run() { viewModel.binaryFile.value = null }
}

/*
 * Resets the view model's findFile to null each time run is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearFindFile(private val viewModel: ApiViewModel) {
    fun run() { viewModel.findFile.value = null }
}

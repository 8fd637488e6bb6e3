/*
 * Sets the view model's findFile to null when run, the same step ClearFindFile takes.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearFindDocumentFile(private val viewModel: ApiViewModel) {
    fun run() { viewModel.findFile.value = null }
}

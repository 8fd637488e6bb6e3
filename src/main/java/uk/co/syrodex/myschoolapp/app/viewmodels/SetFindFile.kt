/*
 * Keeps the File given at construction and stores it as the view model's findFile on run.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.File

class SetFindFile(private val viewModel: ApiViewModel, private val fl: File) {
    fun run() { viewModel.findFile.value = fl }
}

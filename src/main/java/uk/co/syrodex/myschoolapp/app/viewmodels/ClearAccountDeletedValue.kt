/*
 * Resets the view model's accountDeleted value to null when execute is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearAccountDeletedValue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.accountDeleted.value = null
    }
}

/*
 * Sets the view model's accountDeleted value to true when execute is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class SetAccountDeletedTrue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.accountDeleted.value = true
    }
}

/*
 * Resets the view model's schoolContacts value to null when execute is called.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearSchoolContactsValue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.schoolContacts.value = null
    }
}

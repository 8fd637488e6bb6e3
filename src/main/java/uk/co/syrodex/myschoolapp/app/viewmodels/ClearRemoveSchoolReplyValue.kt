/*
 * Resets the view model's removeSchoolReply value to null, discarding any stored reply.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearRemoveSchoolReplyValue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.removeSchoolReply.value = null
    }
}

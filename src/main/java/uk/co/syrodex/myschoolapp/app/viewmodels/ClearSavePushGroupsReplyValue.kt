/*
 * Resets the view model's savePushGroupsReply value to null, discarding any stored reply.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearSavePushGroupsReplyValue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.savePushGroupsReply.value = null
    }
}

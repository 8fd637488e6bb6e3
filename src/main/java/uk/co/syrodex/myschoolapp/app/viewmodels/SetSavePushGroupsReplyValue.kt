/*
 * Stores the reply given at construction in the view model's savePushGroupsReply value on execute.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

class SetSavePushGroupsReplyValue(
    private val viewModel: AccountViewModel,
    private val reply: Reply
) {
    fun execute() {
        viewModel.savePushGroupsReply.value = reply
    }
}

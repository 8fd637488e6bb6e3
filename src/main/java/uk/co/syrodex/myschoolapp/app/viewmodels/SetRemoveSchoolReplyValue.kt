/*
 * Stores the reply given at construction in the view model's removeSchoolReply value on execute.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

class SetRemoveSchoolReplyValue(
    private val viewModel: AccountViewModel,
    private val reply: Reply
) {
    fun execute() {
        viewModel.removeSchoolReply.value = reply
    }
}

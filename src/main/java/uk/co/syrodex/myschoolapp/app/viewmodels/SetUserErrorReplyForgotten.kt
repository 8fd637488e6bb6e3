/*
 * Keeps the Reply given at construction and stores it in userErrorReplyForgotten on run, and
 * ClearUserErrorReplyForgotten later sets it back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

class SetUserErrorReplyForgotten(private val viewModel: ApiViewModel,
                                 private val reply: Reply) {
    fun run() { viewModel.userErrorReplyForgotten.value = reply }
}

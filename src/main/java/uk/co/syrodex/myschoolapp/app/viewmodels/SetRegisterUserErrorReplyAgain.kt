/*
 * Writes the given Reply to userErrorReplyRegister, the same field that setRegisterUserErrorReply
 * sets.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal fun ApiViewModel.setRegisterUserErrorReplyAgain(reply: Reply) {
    userErrorReplyRegister.value = reply
}

/*
 * Stores the given Reply in userErrorReplyRegister, which clearRegisterUser later sets back to
 * null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal fun ApiViewModel.setRegisterUserErrorReply(reply: Reply) {
    userErrorReplyRegister.value = reply
}

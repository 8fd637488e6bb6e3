/*
 * Stores the given Reply in userErrorReplyExt, which clearLoginUserExt later sets back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal fun ApiViewModel.setLoginUserExtErrorReply(reply: Reply) {
    this.userErrorReplyExt.value = reply
}

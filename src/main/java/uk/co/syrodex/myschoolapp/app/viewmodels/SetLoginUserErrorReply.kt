/*
 * Stores the given Reply in ApiViewModel.userErrorReply, replacing any value it held.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal fun ApiViewModel.setLoginUserErrorReply(reply: Reply) {
    this.userErrorReply.value = reply
}

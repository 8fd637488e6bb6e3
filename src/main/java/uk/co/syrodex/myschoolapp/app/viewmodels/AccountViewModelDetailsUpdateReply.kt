/*
 * Stores the given Reply in updateInfoReply, replacing whatever value it held before.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal fun AccountViewModel.detailsUpdateReplyBody(reply: Reply) {
    updateInfoReply.value = reply
}

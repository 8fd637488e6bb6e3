/*
 * Sets updateInfoReply to null, the same reset that clearDetailUpdateReplyBody performs.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.detailsUpdateBody() {
    updateInfoReply.value = null
}

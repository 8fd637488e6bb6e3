/*
 * Resets the details-update reply on AccountViewModel to null, discarding any earlier result.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.clearDetailUpdateReplyBody() {
    updateInfoReply.value = null
}

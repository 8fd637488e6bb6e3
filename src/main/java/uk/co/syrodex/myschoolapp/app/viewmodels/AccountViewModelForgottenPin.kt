/*
 * Sets forgottenPinReply to null, the same reset that clearForgottenPinReplyBody performs.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.forgottenPinBody() {
    forgottenPinReply.value = null
}

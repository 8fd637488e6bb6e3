/*
 * Clears the forgotten-PIN reply on AccountViewModel by setting it to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.clearForgottenPinReplyBody() {
    forgottenPinReply.value = null
}

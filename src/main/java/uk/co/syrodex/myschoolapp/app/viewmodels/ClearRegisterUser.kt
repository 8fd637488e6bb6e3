/*
 * Sets both userRegister and userErrorReplyRegister to null, so neither a registration user nor
 * its error reply stays behind.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun ApiViewModel.clearRegisterUser() {
    this.userRegister.value = null
    this.userErrorReplyRegister.value = null
}

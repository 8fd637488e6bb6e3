/*
 * Sets both userExt and userErrorReplyExt on ApiViewModel to null, so neither an earlier user nor
 * an earlier error reply stays behind.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun ApiViewModel.clearLoginUserExt() {
    this.userExt.value = null
    this.userErrorReplyExt.value = null
}

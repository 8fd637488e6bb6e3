/*
 * Resets the terms confirmation to null, then clears the error reply through setErrorReply(null).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal suspend fun AccountViewModel.confirmTermsAndConditionsBody() {

    confirmTermsAndConditions.value = null
    setErrorReply(null)

}

/*
 * Marks the terms confirmation as accepted by setting it to true.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.confirmTermsAndConditionsAcceptedBody() {
    confirmTermsAndConditions.value = true

}

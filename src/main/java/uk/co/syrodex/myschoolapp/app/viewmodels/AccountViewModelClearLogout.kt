/*
 * Sets accountDeleted back to false, resetting the account-deletion flag on AccountViewModel.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

internal fun AccountViewModel.clearLogoutBody() {
    accountDeleted.value = false
}

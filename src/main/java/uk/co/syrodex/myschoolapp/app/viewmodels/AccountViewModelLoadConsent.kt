/*
 * Resets consent state: consentData becomes null and consentListModel an empty list.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.collections.emptyList

internal fun AccountViewModel.loadConsentBody() {
    consentData.value = null
    consentListModel.value = emptyList()
}

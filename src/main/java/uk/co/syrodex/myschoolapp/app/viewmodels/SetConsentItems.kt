/*
 * Publishes the list held in the shared reference as the new value of consentItemsByCategory.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.consent.ConsentItem

internal fun ApiViewModel.setConsentItems(list: Ref.ObjectRef<List<ConsentItem>>) {
    consentItemsByCategory.value = list.element
}

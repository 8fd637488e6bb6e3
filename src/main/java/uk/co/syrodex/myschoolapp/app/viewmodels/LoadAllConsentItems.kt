/*
 * Reads every consent item from msa2Store into the shared reference, replacing its previous
 * element.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.consent.ConsentItem

internal fun ApiViewModel.loadAllConsentItems(list: Ref.ObjectRef<List<ConsentItem>>) {
    list.element = appDb.msa2Store().selectAllConsentItem()
}

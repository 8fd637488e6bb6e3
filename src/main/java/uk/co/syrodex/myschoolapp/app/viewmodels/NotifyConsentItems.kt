/*
 * Passes the list held in the shared reference to the listener and discards the listener's
 * Boolean.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.consent.ConsentItem

internal fun ApiViewModel.notifyConsentItems(
    listener: (List<ConsentItem>) -> Boolean, list: Ref.ObjectRef<List<ConsentItem>>
) {
    listener(list.element)
}

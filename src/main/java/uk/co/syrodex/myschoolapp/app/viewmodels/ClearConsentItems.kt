/*
 * Empties the category-filtered consent list by setting consentItemsByCategory to an empty list.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun ApiViewModel.clearConsentItems() {
    consentItemsByCategory.value = emptyList()
}

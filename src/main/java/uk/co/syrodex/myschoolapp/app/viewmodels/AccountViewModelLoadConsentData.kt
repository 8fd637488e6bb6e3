/*
 * Fills consent state from inputs that are already built, with no checks on them. The
 * category-to-items map and the category list are wrapped together in one ConsentData, and the
 * flat item list is then set separately on consentListModel.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory
import uk.co.syrodex.myschoolapp.app.consent.ConsentData
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem

internal fun AccountViewModel.loadConsentDataBody(
    data: Map<ConsentCategory, List<ConsentItem>>,
    catList: List<ConsentCategory>,
    items: List<ConsentItem>
) {
    consentData.value = ConsentData(data, catList)
    consentListModel.value = items
}

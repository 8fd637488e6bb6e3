package uk.co.syrodex.myschoolapp.app.consent

/**
 * Nothing here keeps groups in step with the keys of map.
 */
data class ConsentData(
    /// map of consent categories to the items in each category
    val map: Map<ConsentCategory, List<ConsentItem>>,
    val groups:List<ConsentCategory>)

/*
 * Holds one pupil's absence details, with dates and class kept as unparsed strings.
 */
package uk.co.syrodex.myschoolapp.app.absencereporting

data class AbsenceReport(
    val firstName: String,
    val lastName: String,
    val clazz: String,
    val yearGroup: String,
    val firstDate: String,
    val expectedReturn: String,
    val reason: String
)

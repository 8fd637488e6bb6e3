package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

/**
 * Assigns the given briefs list to schoolBriefs, as postSchoolBriefs does.
 */
internal fun NewsViewModel.postSchoolBriefsAlt(list: List<SchoolBrief>) {
    schoolBriefs.value = list
}

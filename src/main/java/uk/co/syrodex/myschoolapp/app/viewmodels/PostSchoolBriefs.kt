package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

/**
 * Replaces the school briefs list by assigning it to schoolBriefs.
 */
internal fun NewsViewModel.postSchoolBriefs(list: List<SchoolBrief>) {
    schoolBriefs.value = list
}

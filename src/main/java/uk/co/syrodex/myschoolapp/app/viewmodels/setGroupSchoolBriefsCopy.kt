/*
 * Does the same as setGroupSchoolBriefs: replaces schoolBrief with the given briefs.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

fun setGroupSchoolBriefsCopy(viewModel: ApiViewModel, briefs: List<SchoolBrief>) {
    viewModel.schoolBrief.value = briefs
}

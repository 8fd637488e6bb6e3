/*
 * Publishes briefs as schoolBrief, replacing the previous list; setEmptyGroupSchoolBriefs clears
 * it.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

fun setGroupSchoolBriefs(viewModel: ApiViewModel, briefs: List<SchoolBrief>) {
    viewModel.schoolBrief.value = briefs
}

/*
 * Publishes briefs as schoolBriefLoadFS, replacing any earlier list;
 * setEmptyFlyingStarSchoolBriefs clears it.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

fun setFlyingStarSchoolBriefs(viewModel: ApiViewModel, briefs: List<SchoolBrief>) {
    viewModel.schoolBriefLoadFS.value = briefs
}

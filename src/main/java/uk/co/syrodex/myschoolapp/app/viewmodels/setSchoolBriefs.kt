/*
 * Replaces brief lists: schoolBriefLoad on ApiViewModel, or schoolBriefs on NewsViewModel, where a
 * null list is stored as given.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

fun setSchoolBriefs(viewModel: ApiViewModel, briefs: List<SchoolBrief>) {
    viewModel.schoolBriefLoad.value = briefs
}

fun NewsViewModel.setSchoolBriefs(list: List<SchoolBrief>?) {
    schoolBriefs.value = list
}

/*
 * Resets schoolBriefLoadFS to an empty list, not null, so readers see no briefs.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun setEmptyFlyingStarSchoolBriefs(viewModel: ApiViewModel)
{
    viewModel.schoolBriefLoadFS.value = emptyList()
}

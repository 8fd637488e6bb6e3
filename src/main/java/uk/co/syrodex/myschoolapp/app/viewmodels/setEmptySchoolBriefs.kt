/*
 * Resets schoolBriefLoad to an empty list, not null; setSchoolBriefs fills it.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun setEmptySchoolBriefs(viewModel: ApiViewModel)
{
    viewModel.schoolBriefLoad.value = emptyList()
}

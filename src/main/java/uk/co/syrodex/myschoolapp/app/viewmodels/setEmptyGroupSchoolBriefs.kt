/*
 * Resets schoolBrief to an empty list, not null; setGroupSchoolBriefs fills it.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun setEmptyGroupSchoolBriefs(viewModel: ApiViewModel)
{
    viewModel.schoolBrief.value = emptyList()
}

/*
 * Stores the school list given at construction as the view model's schoolList value on execute.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.School

class SetSchoolListValue(
    private val viewModel: AccountViewModel,
    private val schools: List<School>
) {
    fun execute() {
        viewModel.schoolList.value = schools
    }
}

/*
 * Resets the view model's schoolList to an empty list rather than to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.collections.emptyList

class ClearSchoolListValue(private val viewModel: AccountViewModel) {
    fun execute() {
        viewModel.schoolList.value = emptyList()
    }
}

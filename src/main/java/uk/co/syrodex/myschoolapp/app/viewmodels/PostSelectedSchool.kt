package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.School

/**
 * Stores the given school as the selected school value.
 */
internal fun NewsViewModel.postSelectedSchool(school: School) {
    selectedSchool.value = school
}

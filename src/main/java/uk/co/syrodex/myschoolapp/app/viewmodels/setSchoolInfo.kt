/*
 * Same as setCachedSchoolInfo: publishes the wrapper's current school as schoolInfo.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.models.School

fun setSchoolInfo(viewModel: ApiViewModel, school: Ref.ObjectRef<School>) {
    viewModel.schoolInfo.value = school.element
}

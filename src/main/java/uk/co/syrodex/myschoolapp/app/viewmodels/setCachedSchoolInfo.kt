/*
 * Publishes the school held in the reference wrapper as the view model's schoolInfo.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.models.School

fun setCachedSchoolInfo(viewModel: ApiViewModel, school: Ref.ObjectRef<School>) {
    viewModel.schoolInfo.value = school.element
}

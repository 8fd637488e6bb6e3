package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.SchoolBrief

fun NewsViewModel.setSchoolBriefs(list: List<SchoolBrief>?) {
    // A null list is stored as null, not as an empty list.
    schoolBriefs.value = list
}

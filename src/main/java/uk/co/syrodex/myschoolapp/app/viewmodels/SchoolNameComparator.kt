/*
 * Orders School objects by school_name, delegating the string comparison to the supplied
 * comparator.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.School

class SchoolNameComparator<T>(private val comparator: Comparator<String>) : Comparator<School> {
    override fun compare(o: School, o1: School): Int {
        return comparator.compare(o.school_name, o1.school_name)
    }
}

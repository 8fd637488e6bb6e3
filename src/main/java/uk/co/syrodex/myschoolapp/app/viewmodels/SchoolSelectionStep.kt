package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref
import uk.co.syrodex.myschoolapp.app.models.School

// Publishes the selected school into the model state.
internal class SchoolSelectionStep(
    private val model: NewsViewModel,
    private val school: Ref.ObjectRef<School>
) {
    /**
     * Reads the holder when run, so a school assigned after construction is the one published.
     */
    fun run() {
        model.selectedSchool.value = school.element
    }
}

/*
 * Adapts a result callback to Callable: call passes the list the shared Ref holds at that moment,
 * not when built, to onResult and returns its Boolean.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import java.util.concurrent.Callable

import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

private class CalendarCategoryResult(
    private val onResult: (List<CalendarEvent>) -> Boolean,
    private val categoryList: Ref.ObjectRef<List<CalendarEvent>>
) : Callable<Boolean> {
    override fun call(): Boolean {
        return onResult(categoryList.element)
    }
}

/*
 * Gives the same ascending eventDate order as the other comparator: null dates come first, and
 * equal dates compare as 0.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.comparisons.compareValues

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

class LoadCalendarLambdaEventDateComparator<T> : Comparator<CalendarEvent> {

    override fun compare(
        a: CalendarEvent,
        b: CalendarEvent
    ): Int {
        return compareValues(a.eventDate, b.eventDate)
    }
}

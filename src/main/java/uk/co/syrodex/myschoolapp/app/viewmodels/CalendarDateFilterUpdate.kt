package uk.co.syrodex.myschoolapp.app.viewmodels

import java.util.Calendar

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent

internal class CalendarDateFilterUpdate(
    private val model: CalendarViewModel,
    private val eventFiltered: List<CalendarEvent>,
    private val calStart: Calendar,
    private val calEnd: Calendar
) : Runnable {
    override fun run() {
        // Sorts by eventDate after processing, so this update always hands a date-ordered list to
        // calendarEventsFiltered.
        val list = model.processCalendarEvent(eventFiltered, calStart, calEnd).sortedBy { it.eventDate }
        model.calendarEventsFiltered.value = list
    }
}

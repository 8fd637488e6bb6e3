package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.news.News

/**
 * Sets the latest news and calendar event lists together; either may be null and is stored as
 * given.
 */
internal fun NewsViewModel.postLatestLists(news: List<News>?, calendarEvents: List<CalendarEvent>?) {
    latestNewsList.value = news
    latestCalendarEventsList.value = calendarEvents
}

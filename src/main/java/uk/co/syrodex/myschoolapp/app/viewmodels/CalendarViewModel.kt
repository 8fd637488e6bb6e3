/*
 * Keeps the school calendar screen's LiveData in step with a local store that is refreshed from
 * the school calendar API. Work runs in viewModelScope on Dispatchers.IO. A good reply replaces
 * the stored events and category joins inside one transaction, the store is then read back into a
 * category-keyed map and month lists, and LiveData values are set only after switching to
 * Dispatchers.Main. processCalendarEvent cuts multi-day events into one entry per day, using the
 * Calendar helpers at the top of the file. A separate extended-event table, fed by its own API
 * call and timestamp, answers lookups of single events by id.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tordaren.uitoolkit2.models.Reply
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.CategoryComparator
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.calendar.EventCategoryBind
import uk.co.syrodex.myschoolapp.app.db.MSA2Database
import uk.co.syrodex.myschoolapp.app.db.MSAStore
import uk.co.syrodex.myschoolapp.app.models.CalendarEventExt

/**
 * Points the receiver at dt and returns it, so calls can be chained.
 */
fun Calendar.setDate(dt: Date): Calendar {
    this.time = dt
    return this
}

/**
 * Builds a new Calendar in the default time zone and locale set to dt, so callers can change it
 * without touching anyone else's instance.
 */
fun newCalendar(dt: Date): Calendar {
    val calendar = Calendar.getInstance()
    calendar.time = dt
    return calendar
}

/**
 * Keeps this calendar's year, month and day and copies only hour, minute and second from cal;
 * milliseconds stay as they were, because this set overload does not touch MILLISECOND.
 */
fun Calendar.setDateTime(cal: Calendar): Calendar {
    set(
        this.get(Calendar.YEAR),
        this.get(Calendar.MONTH),
        this.get(Calendar.DATE),
        cal.get(Calendar.HOUR_OF_DAY),
        cal.get(Calendar.MINUTE),
        cal.get(Calendar.SECOND)
    )
    return this
}

/**
 * Same as the Calendar overload, but reads the time of day from dt through a temporary calendar.
 */
fun Calendar.setDateTime(dt: Date): Calendar {
    val cal = newCalendar(dt)
    set(
        this.get(Calendar.YEAR),
        this.get(Calendar.MONTH),
        this.get(Calendar.DATE),
        cal.get(Calendar.HOUR_OF_DAY),
        cal.get(Calendar.MINUTE),
        cal.get(Calendar.SECOND)
    )
    return this
}

/**
 * Moves to 00:00:00 of the same day; milliseconds are kept, so the result is midnight only to the
 * second.
 */
fun Calendar.setTimeStart(): Calendar {
    set(
        this.get(Calendar.YEAR),
        this.get(Calendar.MONTH),
        this.get(Calendar.DATE),
        0,
        0,
        0
    )
    return this
}

/**
 * Moves to 23:59:59 of the same day, keeping milliseconds as they were.
 */
fun Calendar.setTimeEnd(): Calendar {
    set(
        this.get(Calendar.YEAR),
        this.get(Calendar.MONTH),
        this.get(Calendar.DATE),
        23,
        59,
        59
    )
    return this
}

/**
 * add carries into month and year, so adding 1 to the last day of a month gives the first day of
 * the next month.
 */
fun Calendar.addDays(days: Int): Calendar {
    add(Calendar.DAY_OF_MONTH, days)
    return this
}


/**
 * Compares year, month and day of month as each calendar reads them, so two calendars in different
 * time zones can disagree about the same instant.
 */
fun Calendar.isSameDate(c: Calendar): Boolean {
    return this.get(Calendar.YEAR) == c.get(Calendar.YEAR)
            && this.get(Calendar.MONTH) == c.get(Calendar.MONTH)
            && this.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)
}

/**
 * Formats in the default locale and time zone; if formatting throws, it logs the error and returns
 * an empty string.
 */
fun Calendar.toDateTimeString(): String {
    val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    try {
        return formatter.format(this.time)
    } catch (e: Exception) {
        Logger.logError(e)
    }
    return ""

}

/**
 * Background coroutines switch to the main thread before setting a LiveData value, and the Reload
 * runnables use postValue; selectYearMonth and selectedCategory set value directly, so they must
 * be called on the main thread.
 */
class CalendarViewModel : BaseViewModel() {

    lateinit var events: MutableLiveData<Map<Category, List<CalendarEvent>>>
    lateinit var calendarEvents: MutableLiveData<List<CalendarEvent>>
    lateinit var calendarEventsFiltered: MutableLiveData<List<CalendarEvent>>
    lateinit var calendarEventsCategory: MutableLiveData<List<CalendarEvent>>
    /**
     * Uses Calendar.MONTH numbering, so 0 is January; init seeds it and the year from the current
     * date.
     */
    lateinit var calendarSelectedMonth: MutableLiveData<Int>
    lateinit var calendarSelectedYear: MutableLiveData<Int>
    lateinit var calendarSelectedCategory: MutableLiveData<Category?>
    lateinit var findCalendarEvents: MutableLiveData<CalendarEvent?>

    /**
     * Internal so the Reload runnables in this package can post to it; observers get it read-only
     * through latestEvent.
     */
    internal val _latestEvent = MutableLiveData<CalendarEvent?>(null)
    val latestEvent: LiveData<CalendarEvent?> = _latestEvent

    init {
        events = MutableLiveData(emptyMap())
        calendarEvents = MutableLiveData(emptyList())
        calendarEventsFiltered = MutableLiveData(emptyList())
        calendarEventsCategory = MutableLiveData(emptyList())
        val calendar: Calendar = Calendar.getInstance()
        calendarSelectedMonth = MutableLiveData(calendar.get(Calendar.MONTH))
        calendarSelectedYear = MutableLiveData(calendar.get(Calendar.YEAR))
        calendarSelectedCategory = MutableLiveData(null)
        findCalendarEvents = MutableLiveData(null)
    }

    /**
     * Only stores the selection and loads nothing; month follows Calendar.MONTH numbering.
     */
    fun selectYearMonth(year: Int, month: Int) {
        calendarSelectedMonth.value = month
        calendarSelectedYear.value = year
    }

    fun selectedCategory(category: Category) {
        calendarSelectedCategory.value = category
    }

    /**
     * With both year and month, it also builds a per-day list for that month; with either missing,
     * only the category map is rebuilt, each list split across the stored span.
     */
    fun loadCalendar(year: Int? = null, month: Int? = null) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()
            clearErrorReply()

            // empty calendar
            var mapEvents = emptyMap<Category, List<CalendarEvent>>()

            // construct api call
            val school_id = getConfigValI("school_id")
            val currentTranslation = AppDefinition.getInstance().currentTranslation
            val all = currentTranslation.all
            val keyDates = currentTranslation.keyDates
            getConfigValS("LAST_UPDATE_CALENDAR")
            val reply: Reply? = api.getSchoolCalendar(school_id.toString(), AppDefinition.getInstance().language.code, null, false)

            // process reply
            if (reply != null && reply.status && reply.mData != null) {
                // Unchecked cast: mData is assumed to hold CalendarEvent items.
                val newCalendarEvents = reply.mData as List<CalendarEvent>
                val con = MSA2Database.get(context)

                // update local database
                if (updateCalendarEvents(con, newCalendarEvents)) {
                    // update last update date
                    putConfigValS("LAST_UPDATE_CALENDAR", reply.getLastUpdate())
                }


                // Everything below reads the store, not the reply, so after a failed, rolled-back
                // update the map still shows what is stored.
                val msdb: MSAStore = appDb.msa2Store()

                //empty calendar
                mapEvents = TreeMap(CategoryComparator(all, keyDates))
                // Because the TreeMap orders keys with CategoryComparator, two categories it ranks
                // equal share one key, and the later put replaces the earlier list.
                var allEvents: MutableList<CalendarEvent> = mutableListOf()
                allEvents = msdb.selectCalendarEvent()
                // Synthetic all-events category with id -1; loadCalendarByCategory maps id -1 back
                // to selectCalendarEvent.
                mapEvents.put(
                    Category(all, false, -2).apply { id = -1 },
                    allEvents
                )
                var keyDaysEvents: MutableList<CalendarEvent> = mutableListOf()
                keyDaysEvents = msdb.selectCalendarEventKeyDate()
                // Synthetic key-dates category with id -2, which loadCalendarByCategory maps to
                // selectCalendarEventKeyDate.
                mapEvents.put(
                    Category(keyDates, false, -1).apply { id = -2 },
                    keyDaysEvents
                )
                // read categories
                val categories = msdb.selectCategories()
                // Categories with no events are left out; the two synthetic entries stay in the
                // map even when their lists are empty.
                for (c in categories) {
                    val eventsCategory = msdb.selectCalendarByCategory(c.id)
                    if (eventsCategory != null && eventsCategory.size > 0) {
                        mapEvents[c] = eventsCategory
                    }
                }
                var calendarEvents: List<CalendarEvent>? = null
                if (year != null && month != null) {
                    //load month
                    val calendarMinDate: Calendar = Calendar.getInstance()
                    // The bounds run from day 1 at 00:00:00 to the last day at 23:59:59;
                    // getActualMaximum gives the real month length, for example 29 for month 1
                    // (February) in a leap year.
                    calendarMinDate.set(year, month, 1, 0, 0, 0)
                    val max = calendarMinDate.getActualMaximum(Calendar.DAY_OF_MONTH)
                    val calendarMaxDate = Calendar.getInstance()
                    calendarMaxDate.set(year, month, max, 23, 59, 59)
                    val l = msdb.selectCalendarEventInterval(
                        calendarMinDate.timeInMillis, calendarMaxDate.timeInMillis
                    )
                    // Sorted by startDate after splitting, so the per-day copies of an event
                    // appear in day order.
                    calendarEvents = processCalendarEvent(l, calendarMinDate, calendarMaxDate).sortedBy { it.startDate }
                } else {
                    val minEvent = msdb.selectCalendarEventMin()
                    val maxEvent = msdb.selectCalendarEventMax()
                    // If either bound query finds nothing, every list stays unsplit and in query
                    // order.
                    if (minEvent != null && maxEvent != null && mapEvents != null) {
                        val calendarMinDate = newCalendar(minEvent.startDate)
                        val calendarMaxDate = newCalendar(maxEvent.endDate)
                        val keys: Set<Category> = mapEvents.keys
                        for (c in keys) {
                            val eAll = mapEvents[c]
                            if (eAll != null) {
                                val eventsMonth = processCalendarEvent(
                                    eAll,
                                    calendarMinDate,
                                    calendarMaxDate
                                ).sortedBy { it.startDate };
                                // Replacing the value of an existing TreeMap key does not change
                                // the map's structure, so this put inside the key loop does not
                                // break the iteration.
                                mapEvents.put(
                                    c, eventsMonth
                                )
                            }
                        }
                    }
                }

                // show data
                withContext(Dispatchers.Main) {
                    // The month list (for the grid) is only posted when a month was requested.
                    // Otherwise it keeps its previous value.
                    applyLoadedCalendar(mapEvents, calendarEvents)
                }

            } else {
                // A null reply, a false status or missing data all end here, and the LiveData keep
                // their previous contents.
                setErrorReply(reply)
            }

            // Runs after both branches, but an exception thrown above skips it.
            showProgress(false)

        }

    }

    /**
     * Resets latestEvent on the main thread; reloadCalendar clears it the same way at its start,
     * but through postValue.
     */
    fun clearLatestEvent() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                _latestEvent.value = null
            }
        }
    }

    /**
     * Refreshes the store, then republishes through latestEvent: the stored row with event's id on
     * success, or event itself when the reply fails. On success with no matching row, latestEvent
     * stays null.
     */
    fun reloadCalendar(event: CalendarEvent) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()

            // Runs inline on the IO thread and posts null, so observers see the old event cleared
            // before the reload finishes.
            ReloadCalendarClear(this@CalendarViewModel).run()


            // construct api call
            val school_id = getConfigValI("school_id")
            AppDefinition.getInstance().currentTranslation
            getConfigValS("LAST_UPDATE_CALENDAR")
            val reply: Reply? = api.getSchoolCalendar(school_id.toString(), AppDefinition.getInstance().language.code, null, false)

            // process reply
            if (reply != null && reply.status && reply.mData != null) {
                val newCalendarEvents = reply.mData as List<CalendarEvent>
                val con = MSA2Database.get(context)

                // update local database
                if (updateCalendarEvents(con, newCalendarEvents)) {
                    // update last update date
                    putConfigValS("LAST_UPDATE_CALENDAR", reply.getLastUpdate())
                }

                val msdb: MSAStore = appDb.msa2Store()

                // event.id must not be null, because the !! throws otherwise.
                val found = msdb.selectCalendarEventById(event.id!!)
                if (found != null) {
                    ReloadEventInDbPost(this@CalendarViewModel, found).run()
                }
            }
            else {
                ReloadEventPost(this@CalendarViewModel, event).run()
            }

            showProgress(false)

        }

    }

    /**
     * Gives the same answer as isSameDate: it compares year, month and day of month.
     */
    fun sameDay(day0: Calendar, day1: Calendar): Boolean {
        val y0 = day0[Calendar.YEAR]
        val m0 = day0[Calendar.MONTH]
        val d0 = day0[Calendar.DAY_OF_MONTH]
        val y1 = day1[Calendar.YEAR]
        val m1 = day1[Calendar.MONTH]
        val d1 = day1[Calendar.DAY_OF_MONTH]
        return (y0 == y1) && (m0 == m1) && (d0 == d1)
    }


    /**
     * Keeps single-day events as they are and turns each multi-day event into one copy per day
     * inside [calStart, calEnd]. Example: an event from day 3 at 10:00 to day 5 at 14:00, fully
     * inside the range, gives day 3 00:00:00–23:59:59, day 4 00:00:00–23:59:59 and day 5
     * 00:00:00–14:00. With includeItself false, single-day events and the first day's copy are
     * dropped, but the later days are still added.
     */
    fun processCalendarEvent(
        list: List<CalendarEvent>,
        calStart: Calendar,
        calEnd: Calendar,
        includeItself: Boolean = true
    ): List<CalendarEvent> {

        val rt: MutableList<CalendarEvent> = ArrayList()

        run {
            var i = 0
            val llen = list.size
            while (i < llen) {
                val c = list[i]
                var cd = newCalendar(c.startDate)
                val calEventEnd = newCalendar(c.endDate)
                // single-day events are kept as they are
                if (sameDay(cd, calEventEnd)) {
                    if (includeItself) {
                        rt.add(c)
                    }
                    i++
                    continue
                }
                var monthStart = c.startDate
                var monthEnd = c.endDate
                // clamp the event to the requested interval
                if (monthStart.time < calStart.time.time) {
                    monthStart = calStart.time
                }
                if (monthEnd.time > calEnd.time.time) {
                    monthEnd = calEnd.time
                }
                cd = newCalendar(monthStart)
                val sd = newCalendar(monthStart)
                // sd becomes the clamped start day at 00:00:00 and cd the same day at 23:59:59, so
                // the first copy starts at midnight rather than at the event's own start time.
                sd.setDateTime(monthStart).setTimeStart()
                cd.setDateTime(monthStart).setTimeEnd()
                var first = true
                if (includeItself) {
                    rt.add(c.copy(sd.time, cd.time))
                }
                // split the multi-day event into one copy per day (at most 100 days)
                var hold = 0
                // Each pass moves both bounds one day forward. While sd is inside the clamped
                // range, a day other than the event's last day gets a full-day copy and the loop
                // continues. The event's last day gets a copy ending at the real end time and
                // stops the loop. Once sd passes the clamped end, the loop stops without adding.
                while (true) {
                    sd.addDays(1)
                    cd.addDays(1)
                    first = if (sd.time.time >= monthStart.time && sd.time.time <= monthEnd.time) {
                        if (!sameDay(sd, calEventEnd)) {
                            rt.add(c.copy(sd.time, cd.time))
                            true
                        } else {
                            rt.add(c.copy(sd.time, calEventEnd.time))
                            false
                        }
                    } else {
                        false
                    }
                    // hold caps the loop at 100 passes, so one event yields at most 101 entries:
                    // the first day plus 100 more.
                    hold++
                    if (hold >= 100 || !first) {
                        break
                    }
                }
                i++
            }
        }
        return rt
    }


    /**
     * Reads only the local store. Multi-day events are split per day and sorted by eventDate.
     */
    fun loadCalendarByDate(year: Int, month: Int) {

        viewModelScope.launch(Dispatchers.IO) {

            clearErrorReply()

            val calendarMinDate = Calendar.getInstance()
            calendarMinDate.set(year, month, 1, 0, 0, 0)
            val max = calendarMinDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            val calendarMaxDate = Calendar.getInstance()
            calendarMaxDate.set(year, month, max, 23, 59, 59)

            showProgress()
            // The !! throws if no database comes back for context.
            val events = MSA2Database.get(context)!!
                .msa2Store().selectCalendarEventInterval(
                    calendarMinDate.timeInMillis,
                    calendarMaxDate.timeInMillis
                )
            // CalendarDateFilterUpdate assigns calendarEventsFiltered.value, so it has to run on
            // the main thread.
            withContext(Dispatchers.Main) {
                CalendarDateFilterUpdate(this@CalendarViewModel, events, calendarMinDate, calendarMaxDate).run()
            }
            showProgress(false)
        }

    }


    /**
     * Ids -1 and -2 pick the synthetic all and key-dates categories that loadCalendar builds; any
     * other id reads that category's own events.
     */
    fun loadCalendarByCategory(category: Category) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()
            clearErrorReply()
            val msdb = appDb.msa2Store()
            var events = emptyList<CalendarEvent>()
            if (category.id == -1) {
                events = msdb.selectCalendarEvent()
            } else if (category.id == -2) {
                events = msdb.selectCalendarEventKeyDate()
            } else {
                events = msdb.selectCalendarByCategory(category.id)
            }
            // The separators are bare CalendarEvent objects, so the list handed on mixes them with
            // real events.
            events = addMonthSeparators(events)
            withContext(Dispatchers.Main) {
                loadCalendarByCategory(events)
            }
            showProgress(false)
        }

    }


    /**
     * Uses the same selection and separators as the other overload, but passes the list to
     * onResult on the main thread and ignores its Boolean.
     */
    fun loadCalendarByCategory(category: Category, onResult: (List<CalendarEvent>) -> Boolean) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()
            clearErrorReply()
            val msdb = appDb.msa2Store()
            var events = emptyList<CalendarEvent>()
            if (category.id == -1) {
                events = msdb.selectCalendarEvent()
            } else if (category.id == -2) {
                events = msdb.selectCalendarEventKeyDate()
            } else {
                events = msdb.selectCalendarByCategory(category.id)
            }

            events = addMonthSeparators(events)

            withContext(Dispatchers.Main) {
                onResult(events)
            }

            showProgress(false)

        }

    }

    /**
     * Puts a separator before the list and another before each event that
     * isSameDateAsCalendarEvent reports as differing from the event before it. A separator is a bare
     * CalendarEvent whose only set field is description, formatted as MMM yyyy in the default
     * locale. An empty list gives an empty result with no separator.
     */
    private suspend fun addMonthSeparators(list: List<CalendarEvent>): List<CalendarEvent> {

            val separated = mutableListOf<CalendarEvent>()
            val MONTH_YEAR = SimpleDateFormat("MMM yyyy")

            if (list.isEmpty()) {
                return separated
            }

            // previous starts as the first event, so the first pass compares that event with
            // itself.
            val firstEvent = list.get(0)
            var previous = firstEvent
            val eSep0 = CalendarEvent()
            eSep0.description = MONTH_YEAR.format(firstEvent.getEventDate())
            separated.add(eSep0)

            var i = 0
            for(event in list) {

                if (!event.isSameDateAsCalendarEvent(previous)) {

                    val eSep = CalendarEvent()
                    eSep.description = MONTH_YEAR.format(event.getEventDate())
                    separated.add(eSep)
                    separated.add(event)

                }
                else {
                    separated.add(event)
                }
                previous = event

                ++i

            }

            return separated

    }


    /**
     * Takes month before year, the reverse order of loadCalendarByDate. It posts the month's
     * stored events as the query returns them, with no per-day splitting or sorting.
     */
    fun filterCalendarEvents(month: Int, year: Int) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()
            clearErrorReply()
            val msdb = appDb.msa2Store()
            val calendarMin = Calendar.getInstance()
            calendarMin.set(year, month, 1, 0, 0, 0)
            val max = calendarMin.getActualMaximum(Calendar.DAY_OF_MONTH)
            val calendarMax = Calendar.getInstance()
            calendarMax.set(year, month, max, 23, 59, 59)
            val events = msdb.selectCalendarEventInterval(
                calendarMin.getTimeInMillis(),
                calendarMax.getTimeInMillis()
            )

            withContext(Dispatchers.Main) {
                calendarEventsFiltered.value = events
            }

            showProgress(false)

        }

    }


    // Internal update DB
    private fun updateCalendarEvents(con: MSA2Database, list: List<CalendarEvent>): Boolean {
        // Replaces the stored calendar with list, clearing joins before events. Returns false if
        // any event fails. All of it runs in one transaction, so a failure rolls back the deletes
        // and the events written before it. The caller then keeps its old LAST_UPDATE_CALENDAR
        // value.
        val db = con.msa2Store()
        con.beginTransaction()
        //delete all
        db.deleteAllCalendarJoins()
        db.deleteAllCalendarEvents()

        //get max order
        var order = 0
        try {
            // When the query gives null or throws, order is 0 and addOrder numbers the list from
            // 1.
            order = db.selectMaxOrderCalendarEvent() ?: 0
        } catch (e: Exception) {
            order = 0
        }

        //add order to the list
        addOrder(list, order)

        //upsert items
        try {
            var joins = mutableListOf<EventCategoryBind>()
            for (cal in list) {
                val date_eventMS = cal.getEventDate()
                val cs = cal.startDate
                val ce = cal.endDate
                // An id already in the store takes the else branch. The row is updated with its
                // stored event_order, which overrides the value addOrder set, and its categories
                // and joins are not written.
                val existCalEvent = db.selectCalendarEventById(cal.id!!)
                if (existCalEvent == null) {
                    //add event
                    db.insertCalendarEvent(cal)
                    //add categories
                    for (c in cal.categories) {
                        //add new category
                        val existCategory = db.selectCategoryByName(
                            c.category_name
                        )
                        // Categories are matched by name, and c.id becomes the stored id or the
                        // new row id, so the join below points at a real row.
                        if (existCategory == null) {
                            c.id =
                                db.insertCategory(c).toInt()
                        } else {
                            c.id = existCategory.id
                        }

                        // check order
                        if (c.category_order == null) {
                            // Only a missing order is filled in here; setCategoryOrder later
                            // renumbers the year-group and other categories anyway.
                            c.category_order =
                                getCategoryOrder(db, c.category_name)
                            db.updateCategory(c)
                        }

                        //add joins
                        if (!checkJoin(con, c.id, cal.id!!)) {
                            // checkJoin only sees joins already inserted. joins is written and
                            // cleared once per event.
                            joins.add(EventCategoryBind(0, c.id, cal.id!!))
                        }
                    }
                    //insert joins
                    db.insertJoinCalendar(joins)
                    //clear calendar event join (reset)
                    joins.clear()
                } else {
                    //set same order to the existing
                    cal.event_order = existCalEvent.event_order
                    //update
                    db.updateCalendarEvent(cal)
                }
            }
            con.setTransactionSuccessful()
        } catch (e: java.lang.Exception) {
            // The return still runs finally, and endTransaction without setTransactionSuccessful
            // discards the transaction.
            Logger.logError("Laod news", e)
            return false
        } finally {
            // setCategoryOrder runs after endTransaction, so it is outside the transaction and
            // runs on failure as well as on success.
            con.endTransaction()
            //update category order
            setCategoryOrder(db)
        }
        return true
    }

    /**
     * Checks the main calendar table first. Only on a miss does it fetch extended events, insert
     * those not yet stored (existing rows are not updated here), save the reply's timestamp and
     * look the id up among extended events. onResult is not called when the API reply fails.
     */
    fun findCalendarEventPushNotification(calendarEventId: Int, onResult: (CalendarEvent?) -> Boolean) {


        viewModelScope.launch(Dispatchers.IO) {


            showProgress()
            clearErrorReply()

            val last_update = getConfigValS("LAST_UPDATE_CALENDAR_EXT")
            val schoolId = getConfigValI("school_id")
            val db = appDb.msa2Store()

            // check by id
            val eventById: CalendarEvent? = db.selectCalendarEventById(calendarEventId)
            if (eventById == null) {

                // if not exist ext call API
                val response: Reply? = api.getSchoolCalendarExt(
                    schoolId.toString(),
                    AppDefinition.getInstance().getLanguage().getCode(),
                    last_update
                )
                var calById: CalendarEvent?
                if (response != null && response.status && response.mData != null) {
                    val events = response.mData as List<CalendarEventExt>
                    for (e in events) {
                        // check if exist in local DB
                        val eventExt = db.selectCalendarEventExtById(e.id!!)
                        if (eventExt == null) {
                            // if not exist add
                            db.insertCalendarEventExt(e)
                        }
                    }
                    // Saved before the lookup, so the timestamp advances even when calendarEventId
                    // is not among the rows.
                    putConfigValS("LAST_UPDATE_CALENDAR_EXT", response.mLastUpdate)
                    calById =  db.selectCalendarEventExtById(calendarEventId)?.toEvent()
                    if (calById != null) {
                        withContext(Dispatchers.Main) {
                            onResult(calById)
                        }
                    }
                    else {
                        withContext(Dispatchers.Main) {
                            findCalendarEventPushNotificationWithNull(onResult)
                        }
                    }
                }
                else  {
                    setErrorReply(response)
                }
            } else  {
                withContext(Dispatchers.Main) {
                    findCalendarEventPushNotificationWithEvent(onResult, eventById)
                }
                showProgress(false)
            }

            showProgress(false)

        }

    }

    /**
     * The listener runs on the main thread, so setting value is allowed there; if the id is still
     * missing after the merge, findCalendarEvents keeps its previous value.
     */
    fun findCalendarEventById(calendarEventId: Int) {
        findCalendarEventByIdLocal(calendarEventId) { event ->
            findCalendarEvents.value = event
            true
        }
    }



    /**
     * Calls the API and merges as findCalendarEventById describes. listener runs only if the
     * row exists after the merge.
     */
    fun findCalendarEventByIdLocal(calendarEventId: Int, listener: (CalendarEvent) -> Boolean) {

        viewModelScope.launch(Dispatchers.IO) {

            showProgress()
            clearErrorReply()

            // The !! throws if no database comes back for context.
            val db: MSAStore = MSA2Database.get(context)!!.msa2Store()

            // API call
            val last_update = getConfigValS("LAST_UPDATE_CALENDAR_EXT")
            val schoolId = getConfigValI("school_id")
            // Only the extended-event table is searched here; the main calendar table is never
            // consulted.
            val response: Reply = api.getSchoolCalendarExt(
                schoolId.toString(),
                AppDefinition.getInstance().getLanguage().getCode(),
                last_update
            )

            // process API response
            val calById: CalendarEvent?
            if (response.status && response.mData != null) {
                val events = response.mData as List<CalendarEventExt>
                for (e in events) {
                    // check if exist in local DB
                    val eventExt = db.selectCalendarEventExtById(e.id!!)
                    if (eventExt == null) {
                        // if not exist add
                        db.insertCalendarEventExt(e)
                    } else {
                        // When merging, text fields are overwritten only by non-empty values and
                        // coordinates only by non-null ones, but isAllDay and key_date are always
                        // copied. A reply can therefore reset those two fields but never blank the
                        // others.
                        if (!TextUtils.isEmpty(e.dateStartReal)) {
                            eventExt.dateStartReal = e.dateStartReal
                        }
                        if (!TextUtils.isEmpty(e.dateEndReal)) {
                            eventExt.dateEndReal = e.dateEndReal
                        }
                        eventExt.isAllDay = e.isAllDay
                        if (!TextUtils.isEmpty(e.description)) {
                            eventExt.description = e.description
                        }
                        if (!TextUtils.isEmpty(e.detail)) {
                            eventExt.detail = e.detail
                        }
                        if (e.location_lat != null) {
                            eventExt.location_lat = e.location_lat
                        }
                        if (e.location_long != null) {
                            eventExt.location_long = e.location_long
                        }
                        eventExt.key_date = e.key_date
                        if (!TextUtils.isEmpty(e.type)) {
                            eventExt.type = e.type
                        }
                        if (!TextUtils.isEmpty(e.date)) {
                            eventExt.date = e.date
                        }
                        if (!TextUtils.isEmpty(e.time)) {
                            eventExt.time = e.time
                        }
                        if (!TextUtils.isEmpty(e.dateStart)) {
                            eventExt.dateStart = e.dateStart
                        }
                        if (!TextUtils.isEmpty(e.dateEnd)) {
                            eventExt.dateEnd = e.dateEnd
                        }
                        if (!TextUtils.isEmpty(e.web_link)) {
                            eventExt.web_link = e.web_link
                        }
                        db.updateCalendarEventExt(eventExt)
                    }
                }
                // Saved before the lookup, so the timestamp advances even when calendarEventId is
                // not found.
                putConfigValS("LAST_UPDATE_CALENDAR_EXT", response.mLastUpdate)
                calById = db.selectCalendarEventExtById(calendarEventId)?.toEvent()
                if (calById != null) {
                    withContext(Dispatchers.Main) {
                        listener(calById)
                    }
                }
            }
            else {
                setErrorReply(response)
            }

            showProgress(false)

        }

    }

    /**
     * The IO launch only hops straight to the main thread to set null.
     */
    fun findCalendarEventByIdClear() {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                findCalendarEvents.value = null
            }
        }
    }


    /**
     * Numbers events in list order starting at startFrom + 1; for example, startFrom 5 with three
     * events gives 6, 7, 8. A null or empty list is left alone.
     */
    private fun addOrder(list: List<CalendarEvent>?, startFrom: Int) {
        if (list != null && list.size > 0) {
            var item_order = startFrom + 1
            for (a in list) {
                a.event_order = item_order
                item_order++
            }
        }
    }

    /**
     * Takes category then event, while existJoinCalendar takes event then category. Returns true
     * when at least one join row exists.
     */
    private fun checkJoin(con: MSA2Database, category_id: Int, event_id: Int): Boolean {
        val db = con.msa2Store()
        return db.existJoinCalendar(event_id, category_id) > 0
    }

    /**
     * Returns 1000 plus the category's position among year groups, for example 1002 for the third.
     * A name not found gets 1000, the same as the first year group.
     */
    private fun getCategoryOrder(db: MSAStore, name: String): Int {
        // get category orders
        val catOrder = db.selectCategoryYearGroups()
        val len = catOrder.size
        for (i in 0 until len) {
            val curr = catOrder[i]
            if (curr.category_name == name) {
                return 1000 + i
            }
        }
        return 1000
    }


    /**
     * Numbers year groups from 1000 and other categories from 2000, in the order the queries
     * return them, and writes both in one batch. It returns how many categories were passed; for
     * example, 3 year groups and 2 others give 1000–1002, 2000–2001 and a count of 5.
     */
    private fun setCategoryOrder(db: MSAStore): Int {
        val all_cat = mutableListOf<Category>()
        val years = db.selectCategoryYearGroups()
        val yearCount = years.size
        var order = 1000
        for (i in 0 until yearCount) {
            years.get(i).category_order = order
            order++
        }
        all_cat.addAll(years)
        val others = db.selectCategoryOthers()
        val otherCount = others.size
        order = 2000
        for (i in 0 until otherCount) {
            others.get(i).category_order = order
            order++
        }
        all_cat.addAll(others)
        db.updateCategories(all_cat)
        return all_cat.size
    }

}

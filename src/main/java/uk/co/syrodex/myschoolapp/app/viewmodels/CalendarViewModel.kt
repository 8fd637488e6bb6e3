package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

fun Calendar.setDate(dt: Date): Calendar {
    this.time = dt
    return this
}

fun newCalendar(dt: Date): Calendar {
    val calendar = Calendar.getInstance()
    calendar.time = dt
    return calendar
}

/**
 * Keeps this date and copies only hour, minute and second from cal; milliseconds stay as they
 * were.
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
 * Moves to midnight of the same day; milliseconds are not reset.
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
 * Milliseconds are left unchanged, as in setTimeStart.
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
 * Rolls month and year as needed, e.g. 31 January plus 1 gives 1 February.
 */
fun Calendar.addDays(days: Int): Calendar {
    add(Calendar.DAY_OF_MONTH, days)
    return this
}


fun Calendar.isSameDate(c: Calendar): Boolean {
    return this.get(Calendar.YEAR) == c.get(Calendar.YEAR)
            && this.get(Calendar.MONTH) == c.get(Calendar.MONTH)
            && this.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)
}

fun Calendar.toString(): String {
    val formatter: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    try {
        return formatter.format(this.time)
    } catch (e: Exception) {
        // Failures are logged and yield an empty string.
        Logger.logError(e)
    }
    return ""

}

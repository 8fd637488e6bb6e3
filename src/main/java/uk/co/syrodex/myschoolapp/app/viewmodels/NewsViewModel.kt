package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.models.School

/**
 * News of the signed-in school and the school itself as shown on Home.
 */
open class NewsViewModel : BaseViewModel() {
    var selectedSchool: MutableLiveData<School?> = MutableLiveData(null)
    var latestCalendarEventsList: MutableLiveData<List<CalendarEvent>?> = MutableLiveData(null)

    /**
     * Fetches the signed-in school's details (colours, logo, info, links); on failure the last
     * school stays.
     */
    fun loadSchoolInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            val schoolId = getConfigValI("school_id") ?: return@launch
            val reply = api.getSchoolInfo(schoolId.toString())
            val school = reply?.mData as? School
            if (reply != null && reply.status && school != null) {
                withContext(Dispatchers.Main) {
                    postSelectedSchool(school)
                }
            }
        }
    }
}

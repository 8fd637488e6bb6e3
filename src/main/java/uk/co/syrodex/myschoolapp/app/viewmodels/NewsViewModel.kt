package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import java.util.Date
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent
import uk.co.syrodex.myschoolapp.app.localization.Translation
import uk.co.syrodex.myschoolapp.app.models.School
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief
import uk.co.syrodex.myschoolapp.app.news.News
import uk.co.syrodex.myschoolapp.app.news.NewsFragment

/**
 * News of the signed-in school and the school itself as shown on Home.
 */
open class NewsViewModel : BaseViewModel() {
    var selectedSchool: MutableLiveData<School?> = MutableLiveData(null)

    /** One entry per news tab: the all-news tab (order -1) and each category that has news. */
    var news: MutableLiveData<Map<Category, List<News>>> = MutableLiveData()
    /** The news the detail pager pages through. */
    var newsList: MutableLiveData<List<News>> = MutableLiveData()
    var selectedCategory: MutableLiveData<Category?> = MutableLiveData(null)
    var selectedNews: MutableLiveData<News?> = MutableLiveData(null)
    /** The item a message asked for; cleared by findNewsClear once shown. */
    var findNews: MutableLiveData<News?> = MutableLiveData(null)
    var latestNewsList: MutableLiveData<List<News>?> = MutableLiveData(null)
    var latestCalendarEventsList: MutableLiveData<List<CalendarEvent>?> = MutableLiveData(null)
    var schoolBriefs: MutableLiveData<List<SchoolBrief>?> = MutableLiveData(null)
    var translation: MutableLiveData<List<Translation>> = MutableLiveData()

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
            // Home's latest news and coming-up events.
            updateNews("LAST_UPDATE_NEWS")
            val all = Ref.ObjectRef<List<News>>()
            NewsImagesLoadStep(this@NewsViewModel, all).run()
            val events = comingUpEvents(schoolId)
            withContext(Dispatchers.Main) {
                postLatestLists(all.element.take(LATEST_COUNT), events)
            }
        }
    }

    /**
     * Fetches the school's news into the database, then posts the tab map built from it; without
     * the server the stored news are shown.
     */
    fun loadNews(allTabTitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            updateNews("LAST_UPDATE_NEWS")
            postNews(NewsFragment.loadNews(appDb.msa2Store()))
            showProgress(false)
        }
    }

    /**
     * The stored news of one category (order -1: all news), with their images.
     */
    fun loadNewsByCategory(category: Category, onResult: (List<News>) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val list = MSAApplication.getInstance().getNewsListByCategory(category)
            withContext(Dispatchers.Main) {
                showNewsResult(list, onResult)
            }
        }
    }

    private suspend fun loadNewsByCategory(category: Category) {
        val list = withContext(Dispatchers.IO) { fillNewsByCategory(category) }
        showNewsByCategory(list)
    }

    internal suspend fun loadNewsAll() {
        val list = withContext(Dispatchers.IO) { fillNewsAll() }
        showNewsAll(list)
    }

    /**
     * Remembers the opened item and fills newsList with its category's news (all news when
     * category is null, as on Home) for the detail pager.
     */
    fun clickOnNews(news: News, category: Category?, home: Boolean) {
        viewModelScope.launch(Dispatchers.Main) {
            showProgress()
            val current = Ref.ObjectRef<News?>()
            current.element = news
            applyClickedNews(current, category) { loadNewsByCategory(it) }
        }
    }

    /**
     * Fetches the school's news and puts the stored item with this id, with its images, in
     * findNews; an id not found leaves findNews empty.
     */
    fun findNewsById(newsId: Int?) {
        if (newsId == null) return
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            updateNews("LAST_UPDATE_NEWS_EXT")
            val newsDb = findStoredNews(newsId)
            withContext(Dispatchers.Main) {
                setFindNews(newsDb)
                showProgress(false)
            }
        }
    }

    /**
     * The news item of a push notification: the stored one, else the school's news are fetched
     * first. onResult gets null when there is no such item.
     */
    fun findNewsPushNotification(newsId: Int, onResult: (News?) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            var found = findStoredNews(newsId)
            if (found == null) {
                updateNews("LAST_UPDATE_NEWS_EXT")
                found = findStoredNews(newsId)
            }
            withContext(Dispatchers.Main) {
                findNewsPushAfterProgress(onResult, found)
            }
        }
    }

    private fun findStoredNews(newsId: Int): News? {
        val store = appDb.msa2Store()
        val newsDb = store.selectNewsbyId(newsId) ?: return null
        newsDb.image_array = store.selectImageNewsByNewsId(newsDb.id)
        return newsDb
    }

    /**
     * All the school's news replace the stored ones (one transaction); the reply's time is kept
     * under configKey. A failed reply leaves the store as it was.
     */
    private fun updateNews(configKey: String) {
        val schoolId = getConfigValI("school_id") ?: return
        val reply = api.getSchoolNews(schoolId.toString(), AppDefinition.getInstance().language.code, null, false)
        if (reply != null && reply.status && reply.mData != null) {
            appDb.runInTransaction {
                NewsFragment.updateNewsVer2(appDb, reply.mData as List<News>, true) { ok ->
                    if (ok) putConfigValS(configKey, reply.lastUpdate)
                }
            }
        }
    }

    /**
     * The next events from today on (an event that has begun counts until it ends), soonest
     * first; null when the calendar cannot be had.
     */
    private fun comingUpEvents(schoolId: Int): List<CalendarEvent>? {
        val reply = api.getSchoolCalendar(schoolId.toString(), AppDefinition.getInstance().language.code, null, false)
        if (reply == null || !reply.status || reply.mData == null) return null
        val today = newCalendar(Date()).setTimeStart().time
        return (reply.mData as List<CalendarEvent>)
            .filter { (it.endDate ?: it.startDate ?: it.eventDate)?.before(today) == false }
            .sortedBy { it.startDate ?: it.eventDate }
            .take(LATEST_COUNT)
    }

    companion object {
        /** How many news items and events Home shows. */
        const val LATEST_COUNT = 3
    }
}

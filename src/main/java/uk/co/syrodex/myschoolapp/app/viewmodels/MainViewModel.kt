/*
 * Holds the screen state for the app's main area as LiveData: the school, a category-to-videos
 * map, the selected category and fragment, absence report messages and upload flags. loadVideos
 * fetches the school's videos from api, rebuilds the local store inside one transaction, then
 * reads it back into a TreeMap that becomes videos. loadVideosByCategory reads that map as a cache
 * before going to the database, so it only hits the cache after loadVideos has published a map.
 * Absence reports and direct posts go through api on the IO dispatcher, while file uploads are
 * queued as UploadWorker requests whose tags the two WorkInfo LiveData fields observe.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.tordaren.uitoolkit2.Logger
import java.io.File
import java.util.TreeMap
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.CategoryComparator
import uk.co.syrodex.myschoolapp.app.absencereporting.AbsenceReport
import uk.co.syrodex.myschoolapp.app.db.MSA2Database
import uk.co.syrodex.myschoolapp.app.db.MSAStore
import uk.co.syrodex.myschoolapp.app.models.Event
import uk.co.syrodex.myschoolapp.app.models.School
import uk.co.syrodex.myschoolapp.app.models.Video
import uk.co.syrodex.myschoolapp.app.video.VideoCategoryBind
import uk.co.syrodex.myschoolapp.app.workmanager.UploadWorker

class MainViewModel : BaseViewModel() {

    private val workManager = WorkManager.getInstance(context)

    private val _uploadCompleted = MutableLiveData<Boolean>(false)
    val uploadCompleted: LiveData<Boolean> = _uploadCompleted

    /**
     * Cleared to null when uploadFile starts and then set to the enqueued request's id.
     */
    private val _workId = MutableLiveData<UUID?>(null) // Holds the ID of the background task.
    val workId: LiveData<UUID?> = _workId

    var school = MutableLiveData(null as School?)
    /**
     * Built by loadVideoMap, so keys are ordered by CategoryComparator and include a synthetic
     * entry with id -1 holding every video.
     */
    var videos = MutableLiveData(mapOf<Category, List<Video>>())
    var videoList = MutableLiveData(listOf<Video>())
    var selectedVideoCategory = MutableLiveData(null as Category?)
    var absenceReportMessage = MutableLiveData(null as String?)
    var selFragment = MutableLiveData<Int?>(null)

    /**
     * Null means no result yet; postVideo and uploadCheck reset their flag to null before each
     * request so observers can tell a fresh outcome from an old one.
     */
    var uploadVideo = MutableLiveData(null as Boolean?)
    var uploadCheck = MutableLiveData(null as Boolean?)

    /**
     * Sees every request tagged TAG_UPLOAD_VIDEO, the same tag that uploadFile adds and
     * cancelUpload cancels.
     */
    var outputWorkInfos = workManager.getWorkInfosByTagLiveData("TAG_UPLOAD_VIDEO")
    /**
     * uploadFile puts both tags on one request, so the same upload shows up here and in
     * outputWorkInfos.
     */
    val progressWorkInfoItems: LiveData<List<WorkInfo>> = workManager.getWorkInfosByTagLiveData("TAG_PROGRESS")

    fun setSchool(school: School) {
        this.school.value = school
    }

    fun selectVideoCategory(category: Category) {
        selectedVideoCategory.value = category
    }

    /**
     * The value is set inside a launched coroutine, so it changes after this call returns, not
     * during it.
     */
    fun selFragment(fragment: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                selFragment.value = fragment
            }
        }
    }

    fun clearSelFragment() {
        viewModelScope.launch {
            withContext(Dispatchers.Main) {
                selFragment.value = null
            }
        }
    }

    /**
     * Looks for a key in videos whose id equals cat.id, matching by id rather than by object, and
     * hands back its list if one is found; otherwise it queries the database. onResult always runs
     * on Main, and its Boolean result is ignored.
     */
    fun loadVideosByCategory(cat: Category, onResult: (List<Video>) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            // Elvis binds tighter than the comparison, so a null map or key set counts as 0
            // matches and falls through to the database.
            if (this@MainViewModel.videos.value?.keys?.filter { it.id == cat.id }?.size ?: 0 > 0) {
                val list = this@MainViewModel.videos.value?.get(this@MainViewModel.videos.value?.keys?.filter { it.id == cat.id }?.first())
                if (list!= null) {
                    withContext(Dispatchers.Main) {
                        showProgress(false)
                        onResult(list)
                    }
                    // Returning here skips the database query when the cached list was found.
                    return@launch
                }
            }
            val db = MSA2Database.get(context)
            val store = db.msa2Store()
            val list = store.selectVideosByCategory(cat.id)
            withContext(Dispatchers.Main) {
                showProgress(false)
                onResult(list)
            }
        }
    }

    fun loadLatestVideos(onResult: (List<Video>) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                showProgress(false)
                onResult(emptyList())
            }
        }
    }


    /**
     * Reads school_id and user_id, asks api for the school's videos in the current language, and
     * only on a successful reply with data refreshes the store and republishes the map;
     * allTabTitle names the catch-all entry.
     */
    fun loadVideos(allTabTitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val schoolId = getConfigValI("school_id")
            val userId = getConfigValI("user_id")
            getConfigValS("LAST_UPDATE")
            val resp = api.getSchoolVideos(schoolId.toString(), AppDefinition.getInstance().language.code, userId.toString(), null)
            if (resp != null && resp.status && resp.mData != null) {
                val list = resp.mData as List<Video>
                updateVideoDb(list)
                val db = MSA2Database.get(context)
                val store = db.msa2Store()
                val map = loadVideoMap(store, allTabTitle)
                withContext(Dispatchers.Main) {
                    videos.value = map
                    showProgress(false)
                }
            } else {
                showProgress(false)
            }
        }
    }

    /**
     * Wipes joins before videos and reinserts everything in one transaction; categories are kept
     * and reused by name. Any exception is caught and logged, so loadVideos still goes on to build
     * the map from whatever the store then holds.
     */
    private suspend fun updateVideoDb(list: List<Video>) {
        val db = MSA2Database.get(context)
        val store = db.msa2Store()
        var order = 0
        try {
            db.runInTransaction {
                store.deleteAllVideoJoins()
                store.deleteAllVideos()
                // Base order is selectMaxNews, or 0 if that is null or throws; with a base of 5
                // and three videos, addOrder assigns 6, 7 and 8.
                order = try {
                    store.selectMaxNews() ?: 0
                } catch (e: Exception) {
                    0
                }
                addOrder(list, order)
                list.forEach { vdo ->
                    if (vdo.categories?.isEmpty() == false) {
                        val joins = mutableListOf<VideoCategoryBind>()
                        // The id returned by insert is stored on the video and used below for its
                        // join rows.
                        vdo.video_id = store.insert(vdo)
                        vdo.categories?.forEach { category ->
                            val dbCategory = store.selectCategoryByName(category.category_name)
                            if (category.category_order == null) category.category_order = 1000
                            if (dbCategory == null) {
                                category.id = store.insertCategory(category).toInt()
                            } else {
                                category.id = dbCategory.id
                            }
                            if (category.category_order == null) {
                                category.category_order = getCategoryOrder(store, category.category_name)
                                store.updateCategory(category)
                            }
                            // Built from the category id and the video's stored id converted to
                            // Int.
                            joins.add(VideoCategoryBind(0, category.id, vdo.video_id.toInt()))
                        }
                        // The joins for one video are inserted as a batch and the list is then
                        // emptied.
                        store.insertVideoJoin(joins)
                        joins.clear()
                    } else {
                        vdo.video_id = store.insert(vdo)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logError("Update Video DB", e)
        }

    }

    /**
     * Maps each category to its videos, with a synthetic Category(allTabTitle, false, -1) mapped
     * to all videos. A category is added only if it has at least one video, so empty categories
     * get no entry.
     */
    private suspend fun loadVideoMap(db: MSAStore, allTabTitle: String): Map<Category, List<Video>> {
        val categories = db.selectCategories()
        val list = db.selectAllVideos()
        list.forEach { vdo ->
        }
        // CategoryComparator receives allTabTitle, so the catch-all entry sorts by that
        // comparator's rule alongside the real categories.
        val map = TreeMap<Category, List<Video>>(CategoryComparator(allTabTitle, null))
        map[Category(allTabTitle, false, -1)] = list
        if (categories.size > 0) {
            categories.forEach { cat ->
                val categoryVideos = db.selectVideosByCategory(cat.id)
                if (categoryVideos.size > 0) {
                    map[cat] = categoryVideos
                }
            }
        }
        return map
    }

    /**
     * Numbers videos consecutively in list order starting at order + 1; a null or empty list is
     * left alone. With order 0 and three videos the values are 1, 2, 3.
     */
    private fun addOrder(list: List<Video>?, order: Int) {
        if (list != null && list.size > 0) {
            var order = order
            list.forEach { vdo -> vdo.video_order = ++order }
        }
    }

    /**
     * Returns 1000 plus the name's position in selectCategoryYearGroups, or 1000 when it is
     * absent; the third entry gives 1002, and the first entry also gives 1000.
     */
    private fun getCategoryOrder(db: MSAStore, catName: String): Int {
        val categories = db.selectCategoryYearGroups()
        val size = categories.size
        for (i in 0..<size) {
            if (categories[i].category_name == catName) {
                return i + 1000
            }
        }
        return 1000
    }


    fun trackEvent(event: Event) {
        viewModelScope.launch(Dispatchers.IO) {
        }
    }


    fun trackEvents(list: List<Event>) {
        if (list.size > 0) {
            viewModelScope.launch(Dispatchers.IO) {
            }
        }
    }

    fun clearAbsenceReport() {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                absenceReportMessage.value = null
            }
        }
    }

    /**
     * Sends the report fields with the stored school and user ids. Only a successful reply with
     * data publishes the response's message field; otherwise the previous message stays, and
     * progress is cleared either way.
     */
    fun uploadAbsenceReport(report: AbsenceReport) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val schoolId = getConfigValI("school_id")
            val userId = getConfigValI("user_id")
            val resp = api.requestAbsence(schoolId.toString(), report.firstName, report.lastName, report.clazz, report.yearGroup, report.firstDate, report.expectedReturn, report.reason, userId!!.toString())
            if (resp != null && resp.status && resp.mData != null) {
                val message = resp.mJson.optString("message")
                withContext(Dispatchers.Main) {
                    absenceReportMessage.value = message
                }
            }
            showProgress(false)
        }
    }

    /**
     * If user_id or school_id is missing nothing is sent and uploadVideo stays null; otherwise a
     * successful reply sets it to true and a failed one goes to setErrorReply.
     */
    fun postVideo(title: String, fl: File) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                uploadVideo.value = null
            }
            val userId = getConfigValI("user_id")
            val schoolId = getConfigValI("school_id")
            if (userId != null && schoolId != null) {
                val resp = api.post_video(title, userId, schoolId, fl)
                if (resp != null && resp.status) {
                    withContext(Dispatchers.Main) {
                        uploadVideo.value = true
                    }
                } else {
                    setErrorReply(resp)
                }
            }
            showProgress(false)
        }
    }

    /**
     * The reply data is cast with as?, so a non-Boolean payload publishes null, the same as no
     * result.
     */
    fun uploadCheck() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                uploadCheck.value = null
            }
            val schoolId = getConfigValI("school_id")
            if (schoolId != null) {
                val resp = api.uploadCheck(schoolId)
                if (resp != null && resp.status && resp.mData != null) {
                    withContext(Dispatchers.Main) {
                        uploadCheck.value = resp.mData as? Boolean
                    }
                } else {
                    setErrorReply(resp)
                }
            }
            showProgress(false)
        }
    }

    // This function simply enqueues the request and returns immediately
    fun uploadFile(title: String, file: String) {
        // postValue is used because this runs on the IO dispatcher; clearing first keeps observers
        // from acting on the previous request's id.
        viewModelScope.launch(Dispatchers.IO) {
            _workId.postValue(null)
            val data = Data.Builder()
            // UploadWorker receives the path and title only through these input Data keys.
            data.putString("FILE_UPLOAD_PATH", file)
            data.putString("FILE_UPLOAD_TITLE", title)
            val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
                .setInputData(data.build())
                .addTag("TAG_UPLOAD_VIDEO")
                .addTag("TAG_PROGRESS")
                .build()
                workManager.enqueue(request)
            Log.i("APP", "enqueue UUID: " + request.id)
            // Published only after enqueue, so an id seen by observers always belongs to a queued
            // request.
            _workId.postValue(request.id)
        }
    }

    /**
     * Cancels every request carrying TAG_UPLOAD_VIDEO, not only the one in workId.
     */
    fun cancelUpload() {
        viewModelScope.launch() {
            workManager.cancelAllWorkByTag("TAG_UPLOAD_VIDEO")
        }
    }

}

/*
 * Holds the gallery albums for a screen that browses nested folders. The first loadGallery call
 * fetches every album for the configured school and user from the api on the IO dispatcher and
 * caches them in allGalleries. Later loads only filter that cache by parent. Setting parent_id
 * pushes the id onto history and loads it, and goBack pops it, so level changes go through these
 * two. Results and the progress flag are posted to LiveData on the main thread.
 */
package uk.co.syrodex.myschoolapp.app.gallery

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tordaren.uitoolkit2.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.db.DaoConfig

class GalleryViewModel : ViewModel() {
    /**
     * Cache of every album from the last successful fetch. It is filled and read inside the IO
     * coroutine of loadGallery and emptied only by clearGallery.
     */
    private var allGalleries: MutableList<GalleryAlbum> = ArrayList()

    lateinit var galleries: MutableLiveData<List<GalleryAlbum>>

    /**
     * Stack of visited parent ids whose last entry is the current level; goBack needs at least two
     * entries before it moves.
     */
    private val history: MutableList<Int> = ArrayList()

    private var parentIdField = -1

    lateinit var progress: MutableLiveData<Boolean>

    var parent_id: Int
        get() = parentIdField
        set(pid) {
            Logger.logInfo("ParentId $pid")
            if (pid < 1) {
                Logger.logInfo("")
            }
            // Every assignment is pushed, even one equal to the current id, so a later goBack can
            // reload the same level once.
            history.add(pid)
            parentIdField = pid

            loadGallery(pid)
        }

    /**
     * Without an earlier level nothing happens. The current id is popped and the one before it is
     * loaded directly, so it is not pushed again.
     */
    fun goBack() {
        if (history.size>1) {
            history.removeAt(history.size - 1)
            parentIdField = history[history.size - 1]
            loadGallery(parentIdField)
        }
    }

    private var errorMessage: MutableLiveData<String?>? = null

    fun setConfigValS(name: String?, value: String?): Boolean {
        val api = MSAApplication.getApplication(MSAApplication.getContextExt()).api
        val db = MSAApplication.getApplication(MSAApplication.getContextExt()).db
        val dc = DaoConfig()
        return dc.putValS(name, value, db)
    }

    /**
     * Reads an integer setting from the local database through DaoConfig; loadGallery uses it for
     * school_id and user_id.
     */
    fun getConfigValI(name: String?): Int {
        val api = MSAApplication.getApplication(MSAApplication.getContextExt()).api
        val db = MSAApplication.getApplication(MSAApplication.getContextExt()).db
        val dc = DaoConfig()
        return dc.getValInt(name, db)
    }

    /**
     * Emptying the cache makes the next loadGallery fetch from the server instead of filtering the
     * cached albums.
     */
    fun clearGallery() {
        allGalleries.clear()
    }

    init {
        galleries = MutableLiveData( emptyList<GalleryAlbum>())

        progress = MutableLiveData(false)
        errorMessage = MutableLiveData<String?>(null)
    }

    /**
     * LiveData.value may only be set on the main thread, so this switches there before writing.
     */
    suspend fun showProgress(isOn: Boolean = true) {
        withContext(Dispatchers.Main) {
            progress.value = isOn
        }
    }


    fun loadGallery(pid: Int) {

        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            var l: List<GalleryAlbum> = emptyList()
            // Albums already loaded: only filter them for the requested parent
            if (allGalleries.isNotEmpty()) {
                val result = processDirectories(allGalleries, pid)
                withContext(Dispatchers.Main) {
                    galleries.value = result
                    showProgress(false)
                }
                return@launch
            }


            var school_id: Int = getConfigValI("school_id")
            var user_id: Int = getConfigValI("user_id")

            var api = MSAApplication.getApplication(MSAApplication.getContextExt()).api
            var reply = api.getSchoolGallery(
                "${school_id}", "${user_id}",
                AppDefinition.getInstance().language.code
            )


            // A null reply, a false status or null data leaves l empty and the cache untouched.
            // The screen then shows no albums, and the next load asks the server again.
            if (reply != null && reply.status) {
                if (reply.mData != null) {
                    l = reply.mData as List<GalleryAlbum>

                    allGalleries.clear()
                    allGalleries.addAll(l)
                    l = processDirectories(l, pid)
                }
            }


            withContext(Dispatchers.Main) {
                galleries.value = l
                showProgress(false)
            }
        }
    }

    /**
     * Creates the holder only if it is null; init already sets it, so normally the existing one is
     * returned.
     */
    fun getErrorMessage(): LiveData<String?> {

        if (errorMessage == null)
            errorMessage = MutableLiveData()

        return errorMessage!!
    }

    /**
     * setValue requires the main thread, so this must be called from UI code.
     */
    fun setErrorMessage(message: String?) {
        if (errorMessage == null)
            errorMessage = MutableLiveData()

        errorMessage!!.setValue(message)
    }

    fun clearErrorMessage() {
        if (errorMessage == null)
            errorMessage = MutableLiveData()

        errorMessage!!.setValue(null)
    }

    /**
     * For parent -1, albums with is_subfolder true are dropped. For parent 5, only subfolders
     * whose parentId is 5 are kept. The comparator compares p1 against p0, so an album with a
     * later date sorts before an earlier one.
     */
    fun processDirectories(list: List<GalleryAlbum>, parent: Int): List<GalleryAlbum> {

        var res = ArrayList<GalleryAlbum>()
        run {
            for (album in list) {
                // -1 selects the top-level albums, otherwise the subfolders of the given parent
                if (parent == -1) {
                    if(!album.is_subfolder)
                    res.add(album)
                }
                else
                {
                    if(album.is_subfolder)
                    if(album.parentId==parent)
                        res.add(album)
                }
            }
        }

        // Newest albums first
        res.sortWith(Comparator<GalleryAlbum> { p0, p1 ->
            return@Comparator p1.getDateReal()
                .compareTo(p0.getDateReal())
        })

        return res
    }

    /**
     * True when any cached album has parent_id as its parentId, whatever its is_subfolder flag;
     * false when the cache is empty.
     */
    fun existSubdirs(parent_id: Int): Boolean {

        for(a in allGalleries)
            if(a.parentId==parent_id)
                return true

        return false
    }


        /**
         * Linear scan of the cache that returns the first album with this id, or null.
         */
        fun getAlbumById(id: Int): GalleryAlbum? {

            for(a in allGalleries)
                if(a.id==id)
                    return a


            return null
        }

    /**
     * Albums with an empty or null name are skipped, so an empty name never matches; the first
     * match is returned.
     */
    fun getAlbumByName(name: String): GalleryAlbum?
    {
        for(a in allGalleries)
            if(!TextUtils.isEmpty(a.gallery_name ))
            {
                if(a.gallery_name ==name)
                    return a
            }

        return null
    }
}

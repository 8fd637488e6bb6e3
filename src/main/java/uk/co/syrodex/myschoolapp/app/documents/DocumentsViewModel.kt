/*
 * Holds a flat list of directories fetched once from the app's API and filters it by parent id
 * into the LiveData the UI observes. Assigning parent_id pushes the id onto a history stack and
 * starts a load, and goBack pops that stack and reloads the previous level. Loading runs on the IO
 * dispatcher and switches to Main for every LiveData write, with progress shown around the work.
 * When the cache is empty, the school and user ids come from the config store and the language
 * code from AppDefinition. clearDocuments empties the cache, so the next load fetches from the API
 * again.
 */
package uk.co.syrodex.myschoolapp.app.documents

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.db.DaoConfig
import uk.co.syrodex.myschoolapp.app.models.Directory

class DocumentsViewModel : ViewModel() {

    var directories: MutableLiveData<List<Directory>>  = MutableLiveData(listOf())
    @JvmField var progress: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    private var errorMessageLive: MutableLiveData<String?>? = MutableLiveData( null )
    var allDirectories: List<Directory> = listOf()
    private val history = ArrayList<Int>()
    /**
     * -1 is the id that processDirectories reads as the top level.
     */
    private var parentIdValue = -1
    var parent_id: Int
        get() = parentIdValue
        set(pID){
            // Every assignment is pushed, even a repeat of the current id, so goBack undoes one
            // assignment per call.
            history.add(pID)
            parentIdValue = pID
            loadDocuments(pID)
        }

    var selectDirectory = MutableLiveData<Directory?>( null )
    public fun selectDirectory( dir: Directory ){
        selectDirectory.value  = dir
    }
    fun clearSelectedDirectory(){
        viewModelScope.launch(Dispatchers.Main){
            selectDirectory.value = null
        }
    }
    suspend fun showProgress( show: Boolean = true ){
        withContext(Dispatchers.Main){
            progress.value = show
        }
    }
    fun loadDocuments( pid: Int ){
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            // With a filled cache only the filtering runs and the API is not called, so a folder
            // change costs no network request.
            if( allDirectories.size > 0 ){
                val dirs = processDirectories(allDirectories, pid)
                withContext(Dispatchers.Main) {
                    directories.value = if (dirs.isNotEmpty()) dirs else listOf()
                }
                showProgress(false)
            }else{
                // The stored integers are sent to the API as strings.
                val school_id = getConfigValI("school_id").toString()
                val user_id = getConfigValI("user_id").toString()
                val language_code = AppDefinition.getInstance().language.code
                // If getFiles gives null, the also block is skipped and the final
                // showProgress(false) still ends the progress.
                MSAApplication.getApplication(MSAApplication.getContextExt()).api.getFiles(
                    school_id,
                    user_id,
                    language_code
                )?.also { getFileDataReply ->
                    if( getFileDataReply.status && getFileDataReply.mData != null ){
                        // The whole reply is kept as the cache, so later levels are filtered from
                        // it without refetching.
                        allDirectories = getFileDataReply.mData as List<Directory>
                        val dirs = processDirectories(allDirectories, pid)
                        withContext(Dispatchers.Main) {
                            directories.value = dirs
                            showProgress(false)
                        }
                    }
                }
                // A refused reply leaves the folders as they were, and the progress ends too.
                showProgress(false)
            }
        }
    }
    /**
     * Pops the current id and loads the one before it directly instead of going through the
     * parent_id setter, which would push it again onto history.
     */
    fun goBack(){
        // The first entry is never removed, so going back from the first level does nothing; with
        // history [-1, 5, 9], 9 is dropped and level 5 is loaded.
        if( history.size > 1 ){
            history.removeAt(history.size-1)
            val pid = history[history.size-1]
            parentIdValue = pid
            loadDocuments(pid)
        }
    }

    fun setConfigValS(name: String, value: String): Boolean {
        MSAApplication.getApplication(MSAApplication.getContextExt()).api
        val db = MSAApplication.getApplication(MSAApplication.getContextExt()).db
        return DaoConfig().putValS(name, value, db)
    }

    fun getConfigValI(name: String): Int {
        MSAApplication.getApplication(MSAApplication.getContextExt()).api
        val db = MSAApplication.getApplication(MSAApplication.getContextExt()).db
        return DaoConfig().getValInt(name, db)!!
    }


    fun clearDocuments(){
        allDirectories = listOf()
    }

    /**
     * Recreates the LiveData if the field has been set to null, so observers and setters always
     * get a non-null holder.
     */
    private fun errorLive(): MutableLiveData<String?> {
        if( errorMessageLive == null ) {
            errorMessageLive = MutableLiveData<String?>()
        }
        return errorMessageLive!!
    }
    public fun getErrorMessage(): LiveData<String?> {
        return errorLive()
    }

    public fun setErrorMessage( message: String? ){
        errorLive().value = message
    }

    fun clearErrorMessage(){
        errorLive().value = null
    }

    // A parent of -1 selects the top-level folders, otherwise the subfolders of that parent
    fun processDirectories( list: List<Directory>, parent: Int ): List<Directory> {
        val dirArr = ArrayList<Directory>()
        list.forEach { dir ->
            if( parent == -1 ){
                if( !dir.is_subfolder ){
                    dirArr.add(dir)
                }
            }else if( dir.is_subfolder && dir.parentId == parent ){
                dirArr.add(dir)
            }
        }
        // Sorts ascending by order_no, and folders with equal order_no keep their list order
        // because the sort is stable.
        dirArr.sortWith( Comparator{ a, b ->
            a.order_no.compareTo(b.order_no)
        })
        return dirArr
    }
    fun existSubdirs( parent_id: Int ): Boolean {
        // Matches any cached directory with this parentId, whether or not it is flagged as a
        // subfolder; an empty cache gives false.
        val foundObj = allDirectories.firstOrNull{ item ->
            item!!.parentId == parent_id
        }
        if( foundObj == null ){
            return false
        }else{
            return true
        }
    }
    fun getSubdirById( id: Int ): Directory? {
        // Searches only the cached list, so it returns null until a load has filled
        // allDirectories.
        val foundObj = allDirectories.firstOrNull{ item ->
            item!!.id == id
        }
        if( foundObj != null ){
            return foundObj
        }else{
            return null
        }
    }

}

/*
 * Base ViewModel that holds shared UI state as LiveData: a progress flag, the last API reply and
 * its error message. Its suspend helpers switch to the main dispatcher before writing that state,
 * so subclasses can call them from background coroutines. It also wraps DaoConfig calls that read,
 * write and delete named config values in the application's SQLite database, and exposes the app
 * context, database and API taken from the application singleton.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.tordaren.uitoolkit2.models.Reply

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import uk.co.syrodex.myschoolapp.app.MSAApi
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.db.DaoConfig
import uk.co.syrodex.myschoolapp.app.db.MSA2Database

open class BaseViewModel : ViewModel() {
    var showProgressBar: MutableLiveData<Boolean> = MutableLiveData(false)
    var apiResponse: MutableLiveData<Reply?> = MutableLiveData(null)
    var apiResponseErrorMessage: MutableLiveData<String?> = MutableLiveData(null)

    /**
     * LiveData's value setter must run on the main thread, hence the Main dispatcher; pass false
     * to hide the bar.
     */
    internal suspend fun showProgress(showProgress: Boolean = true) {
        withContext(Dispatchers.Main) {
            showProgressBar.value = showProgress
        }
    }

    /**
     * A null reply changes nothing, and an empty error message leaves the previous
     * apiResponseErrorMessage in place.
     */
    protected suspend fun setErrorReply(reply: Reply?) {
        if (reply != null) {
            withContext(Dispatchers.Main) {
                apiResponse.value = reply
                if (reply.mErrorMessage.isNotEmpty()) {
                    apiResponseErrorMessage.value = reply.mErrorMessage
                }
            }
        }
    }

    protected suspend fun clearErrorReply() {
        withContext(Dispatchers.Main) {
            apiResponse.value = null
            apiResponseErrorMessage.value = null
        }
    }

    val context: Context get() {
        return MSAApplication.getInstance().applicationContext!!
    }

    /**
     * A null value returns false without touching the database; otherwise the result is
     * DaoConfig's.
     */
    protected fun putConfigValS(name : String, value: String?): Boolean {
        if (value != null) {
            return DaoConfig().putValS(name, value, MSAApplication.getInstance().db)
        }
        return false
    }

    protected fun putConfigValI(name : String, value: Int?): Boolean {
        if (value != null) {
            return DaoConfig().putValI(name, value, MSAApplication.getInstance().db)
        }
        return false
    }

    protected fun getConfigValI(name: String?): Int? {
        return DaoConfig().getValInt(name, MSAApplication.getInstance().db)
    }

    protected fun getConfigValS(name: String?): String? {
        return DaoConfig().getValS(name, MSAApplication.getInstance().db)
    }

    /**
     * A null name returns false without calling DaoConfig.
     */
    protected fun deleteVal(name: String?): Boolean {
        if (name != null) {
            return DaoConfig().deleteVal(name, getDb())
        }
        return false
    }

    /**
     * The !! throws NullPointerException if the application has no database yet.
     */
    protected fun getDb(): SQLiteDatabase {
        return MSAApplication.getInstance().db!!
    }

    val appDb: MSA2Database get() {
        return MSA2Database.get(context)
    }

    val api: MSAApi get() {
        return MSAApplication.getInstance().api
    }
}

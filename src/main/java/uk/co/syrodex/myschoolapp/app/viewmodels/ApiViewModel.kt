package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.messaging.FirebaseMessaging
import com.tordaren.uitoolkit2.Logger
import com.tordaren.uitoolkit2.models.Reply

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

import java.net.URLDecoder

import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem
import uk.co.syrodex.myschoolapp.app.localization.Translation
import uk.co.syrodex.myschoolapp.app.models.Directory
import uk.co.syrodex.myschoolapp.app.models.File
import uk.co.syrodex.myschoolapp.app.models.School
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity
import uk.co.syrodex.myschoolapp.app.models.User
import uk.co.syrodex.myschoolapp.app.usefullinks.Link
import uk.co.syrodex.myschoolapp.app.viewmodels.loadConsentItemByCategory as loadConsentItemsOfCategory

/**
 * Server calls of the start, sign-in and school choice screens, and their results as LiveData.
 */
open class ApiViewModel : BaseViewModel() {
    var translations: MutableLiveData<List<Translation>> = MutableLiveData()
    val _token: MutableLiveData<String> = MutableLiveData()
    val token: LiveData<String> = _token

    // sign-in (user, userErrorReply), automatic sign-in (..Ext), registration (..Register)
    val user: MutableLiveData<User?> = MutableLiveData()
    val userExt: MutableLiveData<User?> = MutableLiveData()
    val userRegister: MutableLiveData<User?> = MutableLiveData()
    val userErrorReply: MutableLiveData<Reply?> = MutableLiveData()
    val userErrorReplyExt: MutableLiveData<Reply?> = MutableLiveData()
    val userErrorReplyRegister: MutableLiveData<Reply?> = MutableLiveData()
    /** The forgotten-PIN reply, failed or not. */
    val userErrorReplyForgotten: MutableLiveData<Reply?> = MutableLiveData()
    val forgottenPinWithEmail: MutableLiveData<Boolean?> = MutableLiveData()
    val checkPostCode: MutableLiveData<Boolean?> = MutableLiveData()
    val checkVersionReply: MutableLiveData<Reply?> = MutableLiveData()

    val schoolInfo: MutableLiveData<School?> = MutableLiveData()
    /** Schools near a postcode (or all), the schools of the build's group, and the flying-star list. */
    val schoolBriefLoad: MutableLiveData<List<SchoolBrief>> = MutableLiveData()
    val schoolBrief: MutableLiveData<List<SchoolBrief>> = MutableLiveData()
    val schoolBriefLoadFS: MutableLiveData<List<SchoolBrief>> = MutableLiveData()

    val usefulLinks: MutableLiveData<List<Link>?> = MutableLiveData()
    val consentItemsByCategory: MutableLiveData<List<ConsentItem>> = MutableLiveData()

    // documents: the file found by id, the downloaded copy, and what it is shared as
    val findFile: MutableLiveData<File?> = MutableLiveData()
    val binaryFile: MutableLiveData<java.io.File?> = MutableLiveData()
    @JvmField val extFileName: MutableLiveData<String> = MutableLiveData()
    @JvmField val shareFileTitle: MutableLiveData<String> = MutableLiveData()
    @JvmField val shareFileGuid: MutableLiveData<String> = MutableLiveData()

    /**
     * Posts the FCM token once the task has it; a failed task posts nothing.
     */
    fun getFCMToken() {
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful && task.result != null) PostFcmToken(this, task.result).run()
            }
        } catch (e: Exception) {
            Logger.logError(e)
        }
    }

    /**
     * The server's translations replace the built-in ones; without them the built-in list is posted,
     * so the start screen always moves on.
     */
    fun loadTranslation() {
        viewModelScope.launch(Dispatchers.IO) {
            val reply = api.getTranslations()
            withContext(Dispatchers.Main) {
                if (reply.status && reply.mData != null) {
                    setTranslationsAndSave(this@ApiViewModel, reply)
                } else {
                    translations.value = listOf(AppDefinition.getInstance().currentTranslation)
                }
            }
        }
    }

    /**
     * Sign-in with email and PIN; the result goes to user, a refusal to userErrorReply.
     */
    fun loginUser(schoolId: String, email: String, pin: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.login(schoolId, null, email, null, pin, getConfigValI("is_admin") == 1, getConfigValS("token"))
            val usr = reply.mData as? User
            if (reply.status && usr != null) {
                storeLogin(usr, schoolId, email, pin, null)
                withContext(Dispatchers.Main) { setLoginUser(usr) }
            } else {
                withContext(Dispatchers.Main) { setLoginUserErrorReply(reply) }
            }
            showProgress(false)
        }
    }

    /**
     * Sign-in with stored credentials (and a school entry password or name when given); the result
     * goes to userExt, a refusal to userErrorReplyExt.
     */
    fun loginUserExt(schoolId: String, schoolPassword: String?, email: String, name: String?, pin: String, token: String?, school: School?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) { clearLoginUserExt() }
            val reply = api.login(schoolId, schoolPassword, email, name, pin, getConfigValI("is_admin") == 1, token)
            val usr = reply.mData as? User
            if (reply.status && usr != null) {
                storeLogin(usr, schoolId, email, pin, school)
                withContext(Dispatchers.Main) { setLoginUserExt(usr) }
            } else {
                withContext(Dispatchers.Main) { setLoginUserExtErrorReply(reply) }
            }
            showProgress(false)
        }
    }

    fun registerUser(schoolId: Int, name: String, surname: String, email: String, phone: String, pin: String, type: String?, token: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) { clearRegisterUser() }
            val reply = api.registerUser(schoolId, name, surname, email, phone, pin, type, token)
            val usr = reply.mData as? User
            if (reply.status && usr != null) {
                storeLogin(usr, schoolId.toString(), email, pin, null)
                withContext(Dispatchers.Main) { setRegisterUser(usr) }
            } else {
                withContext(Dispatchers.Main) { setRegisterUserErrorReply(reply) }
            }
            showProgress(false)
        }
    }

    /**
     * Stores what the rest of the app reads from config after a sign-in: the user, the school's
     * colours and home page links, and the school in the list of schools signed in to.
     */
    private fun storeLogin(usr: User, schoolId: String, email: String, pin: String, given: School?) {
        val school = given ?: api.getSchoolInfo(schoolId).mData as? School
        val sid = schoolId.toInt()
        putConfigValI(AppDefinition.SCHOOL_ID, sid)
        putConfigValI(AppDefinition.USER_ID, usr.user_id)
        putConfigValS(AppDefinition.EMAIL, email)
        putConfigValS(AppDefinition.PIN, pin)
        putConfigValS("forename", usr.forename)
        putConfigValS("surname", usr.surname)
        putConfigValS("number", usr.contact_number)
        val membership = usr.schools?.firstOrNull { it.school?.school_id == sid }
        putConfigValI(AppDefinition.IS_ADMIN, if (membership?.is_admin() == true) 1 else 0)
        if (school != null) {
            putConfigValI(AppDefinition.PRIMARY_COLOR, school.primaryColor)
            putConfigValI(AppDefinition.PRIMARY_TEXT_COLOR, school.primaryTextColor)
            putConfigValI(AppDefinition.SECONDARY_COLOR, school.secondaryColor)
            putConfigValI(AppDefinition.SECONDARY_TEXT_COLOR, school.secondaryTextColor)
            putConfigValI(AppDefinition.CALENDAR_PRIMARY_COLOR, school.calendarBackgroundColor)
            putConfigValI(AppDefinition.CALENDAR_PRIMARY_TEXT_COLOR, school.calendarTextColor)
            for (i in 0..2) {
                val link = school.home_page_links?.getOrNull(i)
                for ((key, value) in listOf("title" to link?.title, "extra" to link?.extra, "itemid" to link?.item_id, "target" to link?.target)) {
                    if (value != null) putConfigValS("hplink${i}_$key", value) else deleteVal("hplink${i}_$key")
                }
            }
        }
        val store = appDb.msa2Store()
        val entity = SchoolEntity(sid, school?.school_name ?: membership?.school?.school_name)
        if (store.selectSchoolEntityById(sid.toLong()) == null) store.insertSchoolEntity(entity) else store.updateSchoolEntity(entity)
    }

    /**
     * Asks the server to send the PIN to email; the reply, failed or not, goes to
     * userErrorReplyForgotten.
     */
    fun forgottenPin(email: String, schoolId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) { ClearUserErrorReplyForgotten(this@ApiViewModel).run() }
            val reply = api.doForgottenPinWithEmail(email, schoolId)
            withContext(Dispatchers.Main) { SetUserErrorReplyForgotten(this@ApiViewModel, reply).run() }
            showProgress(false)
        }
    }

    /**
     * The same request as forgottenPin; success sets forgottenPinWithEmail true, a failure goes to
     * apiResponse.
     */
    fun forgottenPinWithEmail(email: String?, schoolId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) { ClearForgottenPinWithEmail(this@ApiViewModel).run() }
            val reply = api.doForgottenPinWithEmail(email, schoolId)
            if (reply.status && reply.mData != null) {
                withContext(Dispatchers.Main) { SetForgottenPinWithEmailTrue(this@ApiViewModel).run() }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * checkPostCode becomes true when a school has the postcode, else false.
     */
    fun checkPostCode(postcode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.checkPostCode(postcode)
            withContext(Dispatchers.Main) {
                if (reply.status && reply.mData == true) SetCheckPostCodeTrue(this@ApiViewModel).run()
                else SetCheckPostCodeFalse(this@ApiViewModel).run()
            }
            showProgress(false)
        }
    }

    /**
     * The schools near postcode, or all schools when it is null, into schoolBriefLoad.
     */
    fun loadSchoolBriefs(postcode: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.getSchoolBriefs(postcode)
            withContext(Dispatchers.Main) {
                @Suppress("UNCHECKED_CAST")
                if (reply.status && reply.mData != null) setSchoolBriefs(this@ApiViewModel, reply.mData as List<SchoolBrief>)
                else setEmptySchoolBriefs(this@ApiViewModel)
            }
            if (!reply.status) setErrorReply(reply)
            showProgress(false)
        }
    }

    /**
     * The schools of a school group into schoolBrief.
     */
    fun loadGroupSchoolBriefs(groupId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.getGroupSchoolBriefs(groupId)
            withContext(Dispatchers.Main) {
                @Suppress("UNCHECKED_CAST")
                if (reply.status && reply.mData != null) setGroupSchoolBriefs(this@ApiViewModel, reply.mData as List<SchoolBrief>)
                else setEmptyGroupSchoolBriefs(this@ApiViewModel)
            }
            if (!reply.status) setErrorReply(reply)
            showProgress(false)
        }
    }

    /**
     * The school's own data (colours, images, options) into schoolInfo; a failure goes to
     * apiResponse.
     */
    fun loadSchoolInfo(schoolId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.getSchoolInfo(schoolId)
            if (reply.status && reply.mData != null) {
                val school = Ref.ObjectRef<School>()
                school.element = reply.mData as School
                withContext(Dispatchers.Main) {
                    if (reply.mLoadedFromCache) setCachedSchoolInfo(this@ApiViewModel, school)
                    else setSchoolInfo(this@ApiViewModel, school)
                }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * type is "fragment_type_useful_links" or "fragment_type_childcare".
     */
    fun loadUsefulLinks(type: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.getUsefulLinks(getConfigValI("school_id").toString(), type)
            if (reply.status && reply.mData != null) {
                @Suppress("UNCHECKED_CAST")
                withContext(Dispatchers.Main) { usefulLinks.value = reply.mData as List<Link> }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * Consent items of a category (id -1: all) from the local store, handed to listener on the
     * main thread.
     */
    fun loadConsentItemByCategory(category: ConsentCategory, listener: (List<ConsentItem>) -> Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            loadConsentItemsOfCategory(category, listener)
        }
    }

    /**
     * Looks the document up in the school's folders; a match goes to findFile.
     */
    fun findDocumentById(documentId: Int?, schoolId: Int?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val reply = api.getFiles(schoolId.toString(), getConfigValI("user_id").toString(), AppDefinition.getInstance().language.code)
            if (reply.status && reply.mData != null) {
                @Suppress("UNCHECKED_CAST")
                val found = (reply.mData as List<Directory>).flatMap { it.files ?: emptyList() }.firstOrNull { it.id == documentId?.toLong() }
                if (found != null) withContext(Dispatchers.Main) { SetFindFile(this@ApiViewModel, found).run() }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    fun findFileClear() {
        ClearFindFile(this).run()
    }

    /**
     * Downloads a document into the app's files (named after the URL's last part, spaces and
     * slashes as "_", so it stays in that folder); the copy goes to binaryFile once ext, title
     * and its path (shareFileGuid) are set.
     */
    fun loadAndShareFile(url: String, ext: String, title: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val segment = url.substring(url.lastIndexOf('/') + 1)
            // A stray "%" (as in "100%.pdf") cannot be decoded, so that name stays undecoded.
            val name = (try { URLDecoder.decode(segment, "UTF-8") } catch (e: IllegalArgumentException) { segment }).replace(" ", "_").replace("/", "_")
            val reply = api.downloadFile(url, java.io.File(context.filesDir, name))
            val file = reply.mData as? java.io.File
            if (reply.status && file != null) {
                withContext(Dispatchers.Main) {
                    setShareFileInfo(ext, title ?: name, file.absolutePath)
                    setShareBinaryFile(file)
                }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    fun loadAndShareFileClear() {
        clearShareBinaryFile()
    }
}

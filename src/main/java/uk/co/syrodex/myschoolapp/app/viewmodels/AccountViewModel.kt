/*
 * Account and consent ViewModel. Most methods launch a coroutine on Dispatchers.IO in
 * viewModelScope, call the server api or the local store from appDb.msa2Store(), and publish the
 * outcome through the MutableLiveData fields the screens observe. Before a request, a method
 * usually resets its LiveData to null or an empty list, so observers can tell a fresh result from
 * a stale one; the clear* methods reset it again after the UI has used it. The stored config
 * values school_id and user_id are the shared inputs for most calls, and logout deletes them. Both
 * consent loaders rebuild the local consent tables from two server replies inside one transaction
 * and then read the data back from the database.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tordaren.uitoolkit2.Logger
import com.tordaren.uitoolkit2.models.Reply
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.MSAApplication
import uk.co.syrodex.myschoolapp.app.consent.Child
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind
import uk.co.syrodex.myschoolapp.app.consent.ConsentChild
import uk.co.syrodex.myschoolapp.app.consent.ConsentData
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts
import uk.co.syrodex.myschoolapp.app.models.PushGroups
import uk.co.syrodex.myschoolapp.app.models.School
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity
import uk.co.syrodex.myschoolapp.app.mychild.MyChild
import uk.co.syrodex.myschoolapp.app.util.FileCacheUtils
import uk.co.syrodex.myschoolapp.app.util.FileUtils

class AccountViewModel : BaseViewModel() {
    /**
     * Three states: null means idle, false means logout is in progress, and true means local data
     * has been wiped; clearLogout returns it to null.
     */
    var accountDeleted: MutableLiveData<Boolean?> = MutableLiveData(null)
    var forgottenPinReply: MutableLiveData<Reply?> = MutableLiveData(null)
    var updateInfoReply: MutableLiveData<Reply?> = MutableLiveData(null)
    var pushGroups: MutableLiveData<List<PushGroups>> = MutableLiveData(emptyList())
    var savePushGroupsReply: MutableLiveData<Reply?> = MutableLiveData(null)
    var schoolList: MutableLiveData<List<School>> = MutableLiveData(emptyList())
    var removeSchoolReply: MutableLiveData<Reply?> = MutableLiveData(null)
    /**
     * Set only by the method of the same name, and only to true on a successful reply; on failure
     * it stays null and the error goes through setErrorReply.
     */
    var confirmTermsAndConditions: MutableLiveData<Boolean?> = MutableLiveData(null)
    var schoolContacts: MutableLiveData<SchoolContacts?> = MutableLiveData(null)
    /**
     * Filled only by loadConsent, with the raw server list or an empty list when the fetch failed.
     */
    var consentListModel: MutableLiveData<List<ConsentItem>> = MutableLiveData(emptyList())
    var consentData: MutableLiveData<ConsentData?> = MutableLiveData(null)
    /**
     * Filled by consentUpdate; it stays null when the requested consent id is not in the local
     * table.
     */
    var findConsent: MutableLiveData<ConsentItem?> = MutableLiveData(null)
    var selectedConsentCategory: MutableLiveData<ConsentCategory?> = MutableLiveData(null)

    /**
     * A null category is ignored, so the previous selection remains. postValue lets this be called
     * from any thread.
     */
    fun selectedCategory(category: ConsentCategory?) {
        if (category != null) {
            selectedConsentCategory.postValue(category)
        }
    }

    /**
     * Needs both school_id and user_id to be stored; if either is missing, nothing is sent and no
     * error is reported.
     */
    fun removeAccount() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val schoolId = getConfigValI("school_id")
            val userId = getConfigValI("user_id")
            if (schoolId != null && userId != null) {
                val reply = api.removeAccount(schoolId, userId)
                // Success here needs a true status and a non-null payload; anything else,
                // including a null reply, is passed to setErrorReply.
                if (reply != null && reply.status && reply.mData != null) {
                    // logout starts its own coroutine, so this coroutine's showProgress(false) can
                    // run before the logout cleanup has finished.
                    logout()
                } else {
                    setErrorReply(reply)
                }
            }
            showProgress(false)
        }
    }

    /**
     * Wipes local account state: file caches, the external document folder, stored schools,
     * read-message records and the account config keys.
     */
    fun logout() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            // Setting false first lets observers see that logout has started; true follows only
            // after every deletion below has run.
            withContext(Dispatchers.Main) {
                accountDeleted.value = false
            }
            FileCacheUtils.clearCache(context)
            FileUtils.clearExternalDocumentFolder(context)
            // delete stored schools and read messages
            val store = appDb.msa2Store()
            store.deleteAllSchoolEntities()
            store.deleteAllReadMessages()
            // These are the keys written at sign-in and by detailsUpdate; once school_id and
            // user_id are gone, the methods that guard on them send nothing.
            deleteVal("school_id")
            deleteVal("user_id")
            deleteVal("forename")
            deleteVal("surname")
            deleteVal("email")
            deleteVal("number")
            deleteVal("pin")
            deleteVal("fingerprint_enabled")
            withContext(Dispatchers.Main) {
                accountDeleted.value = true
            }
            showProgress(false)
        }
    }

    /**
     * LiveData.value must be set on the main thread, so the IO coroutine switches to
     * Dispatchers.Main just for the assignment.
     */
    fun clearLogout() {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                accountDeleted.value = null
            }
        }
    }

    /**
     * Sends the stored email and school id. The reply is published as it comes back, null or
     * failed, with no setErrorReply call, so the observer must inspect it.
     */
    fun forgottenPin() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                forgottenPinReply.value = null
            }
            val email = getConfigValS("email")
            val schoolId = getConfigValI("school_id").toString()
            val reply = api.doForgottenPinWithEmail(email, schoolId)
            withContext(Dispatchers.Main) {
                forgottenPinReply.value = reply
            }
            showProgress(false)
        }
    }

    /**
     * Called after the UI has handled the reply, so that a rotated or returning screen does not
     * act on it again.
     */
    fun clearForgottenPinReply() {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                forgottenPinReply.value = null
            }
        }
    }

    /**
     * The local profile keys are overwritten only after the server accepts the change, so the
     * stored details always match what the server last confirmed.
     */
    fun detailsUpdate(name: String, surname: String, email: String, phone: String) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                updateInfoReply.value = null
            }
            val userId = getConfigValI("user_id")
            val reply = api.updateInfo(userId.toString(), name, surname, email, phone)
            if (reply != null && reply.status) {
                putConfigValS("forename", name)
                putConfigValS("surname", surname)
                putConfigValS("email", email)
                putConfigValS("number", phone)
            } else {
                setErrorReply(reply)
            }
            // The reply is published on both success and failure; on failure setErrorReply has
            // also been called with it.
            withContext(Dispatchers.Main) {
                updateInfoReply.value = reply
            }
            showProgress(false)
        }
    }

    fun clearDetailUpdateReply() {
        viewModelScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                updateInfoReply.value = null
            }
        }
    }

    /**
     * The !! operators assume both ids are stored; callers use this only for a signed-in user.
     */
    fun loadPushGroups() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                pushGroups.value = emptyList()
            }
            val schoolId: Int = getConfigValI("school_id")!!
            val userId: Int = getConfigValI("user_id")!!
            val reply =
                api.getPushGroups(schoolId.toString(), userId.toString(), true)
            if (reply != null && reply.status && reply.mData != null) {
                withContext(Dispatchers.Main) {
                    // The payload is cast without checking, so the reply's mData must already hold
                    // PushGroups objects.
                    pushGroups.value = reply.mData as List<PushGroups>
                }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * api.updatePushGroups takes the user id before the school id, the reverse of getPushGroups.
     */
    fun savePushGroups(groups: List<String>) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                savePushGroupsReply.value = null
            }
            val schoolId: Int? = getConfigValI("school_id")
            val userId: Int? = getConfigValI("user_id")
            if (schoolId != null && userId != null) {
                val reply = api.updatePushGroups(userId.toString(), schoolId.toString(), groups)
                // Any non-null reply is published, even one whose status is false, and the
                // observer decides. setErrorReply is reached only with a null reply.
                if (reply != null) {
                    withContext(Dispatchers.Main) {
                        savePushGroupsReply.value = reply
                    }
                } else {
                    setErrorReply(reply)
                }
            }
            showProgress(false)
        }
    }

    /**
     * Reads only the local school table, with no network call; the list comes from whatever
     * updateLocalSchoolList last stored.
     */
    fun loadSchoolList() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                schoolList.value = emptyList()
            }
            val store = appDb.msa2Store()
            val eList = store.selectSchoolEntityAll()
            val schools = ArrayList<School>()
            for (entity in eList) {
                val school = School()
                school.school_id = entity.schoolId.toInt()
                school.school_name = entity.schoolName
                schools.add(school)
            }
            // Sorts by name ignoring case, so "beta", "Alpha", "gamma" becomes Alpha, beta, gamma.
            schools.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.school_name })
            withContext(Dispatchers.Main) {
                schoolList.value = schools
            }
            showProgress(false)
        }
    }

    /**
     * Only tells the server. The local school table is left as it is, and updateLocalSchoolList is
     * the method that rewrites it.
     */
    fun removeSchool(schoolId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                removeSchoolReply.value = null
            }
            val userId = getConfigValI("user_id")
            val reply = api.removeSchool(userId.toString(), schoolId.toString())
            if (reply != null) {
                withContext(Dispatchers.Main) {
                    removeSchoolReply.value = reply
                }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * Replaces the whole local school table with the given briefs; an empty array leaves the table
     * empty.
     */
    fun updateLocalSchoolList(schoolBriefs: Array<SchoolBrief>) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val eList = ArrayList<SchoolEntity>()
            for (brief in schoolBriefs) {
                eList.add(SchoolEntity(brief.school_id, brief.school_name))
            }
            // The delete and the insert run in one transaction, so a failed insert rolls back and
            // keeps the old rows instead of leaving the table half cleared.
            appDb.runInTransaction {
                appDb.msa2Store().deleteAllSchoolEntities()
                appDb.msa2Store().insertSchoolEntities(eList)
            }
            showProgress(false)
        }
    }

    /**
     * Takes the user id as an argument rather than from config, so it can run before user_id has
     * been stored.
     */
    fun confirmTermsAndConditions(userId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                confirmTermsAndConditions.value = null
            }
            val reply = api.confirmTermsAndConditions(userId)
            if (reply != null && reply.status) {
                withContext(Dispatchers.Main) {
                    confirmTermsAndConditions.value = true
                }
            } else {
                setErrorReply(reply)
            }
            showProgress(false)
        }
    }

    /**
     * Clears the previous contacts first, so a failed load leaves the observer with null rather
     * than another school's contacts.
     */
    fun loadSchoolContacts() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                schoolContacts.value = null
            }
            // a visitor has no stored school: the school shown (MainActivity.setSchool) is theirs
            val schoolId: Int? = getConfigValI("school_id") ?: MSAApplication.getInstance().school?.school_id
            if (schoolId != null) {
                val reply = api.getSchoolContacts(schoolId.toString())
                if (reply != null && reply.status && reply.mData != null) {
                    withContext(Dispatchers.Main) {
                        schoolContacts.value = reply.mData as SchoolContacts
                    }
                } else {
                    setErrorReply(reply)
                }
            }
            showProgress(false)
        }
    }

    /**
     * Runs the same server sync as loadConsent, then posts the single stored item with consentId.
     * The lookup runs even when the sync was skipped, so it can return data from an earlier sync.
     */
    fun consentUpdate(consentId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            findConsent.postValue(null)
            val schoolId: Int? = getConfigValI("school_id")
            val userId: Int? = getConfigValI("user_id")
            val language = AppDefinition.getInstance().language.code
            // These stay null unless both server replies succeed.
            var consentItems: List<ConsentItem>? = null
            var myChildren: List<MyChild>? = null
            if (schoolId != null && userId != null) {
                val myChildReply =
                    AppDefinition.getInstance().api.getMyChild(userId, schoolId)
                val reply =
                    AppDefinition.getInstance().api.consentItems(userId, schoolId, language)
                // Both replies need a true status; if either fails, the local consent tables are
                // left untouched.
                if (myChildReply != null && myChildReply.status && reply != null &&
                    reply.status
                ) {
                    consentItems = reply.mData as List<ConsentItem>
                    myChildren = myChildReply.mData as List<MyChild>
                }
                // An empty consent list also skips the rebuild, so earlier data is kept rather
                // than cleared.
                if (!consentItems.isNullOrEmpty() && myChildren != null) {
                    // All deletes and inserts share one transaction, so an exception part way
                    // through rolls back to the previous consent data.
                    appDb.runInTransaction {
                        val store = appDb.msa2Store()
                        Logger.logInfo("==== Consent update")
                        store.deleteAllConsentCategoryBind()
                        store.deleteAllConsentItem()
                        store.deleteAllConsentCategory()
                        store.deleteAllConsentChild()
                        store.deleteAllChild()
                        for (consentItem in consentItems) {
                            store.insert(consentItem)
                            if (!consentItem.categories.isNullOrEmpty()) {
                                for (consentCategory in consentItem.categories) {
                                    // Categories are deduplicated by name. If two items both list
                                    // "Year 7", the first inserts the row and the second reuses
                                    // that row's id for its bind.
                                    var cc = store.selectConsentCategoryByName(
                                        consentCategory
                                            .category_name
                                    )
                                    if (cc == null) {
                                        // The id is cleared to 0 before the insert and then
                                        // replaced by the row id the insert returns, so the bind
                                        // below points at the stored row.
                                        consentCategory.id = 0
                                        consentCategory.id = store
                                            .insertConsentCategory(consentCategory).toInt()
                                        cc = consentCategory
                                    }
                                    val bind =
                                        ConsentCategoryBind(0, cc.id, consentItem.consent_id)
                                    store.insert(bind)
                                }
                            }
                            // Every child gets one ConsentChild row for every item: three items
                            // and two children give six rows. Each child row is inserted only
                            // once, because later items find it through selectChildById.
                            for (myChild in myChildren) {
                                val consentChild: ConsentChild?
                                var child: Child? = store.selectChildById(myChild.id)
                                if (child == null) {
                                    child = Child(
                                        myChild.id,
                                        myChild.forename,
                                        myChild.surname,
                                        myChild.email
                                    )
                                    store.insert(child)
                                }
                                val cc: ConsentChild?
                                cc = if (consentItem.consent_children != null) {
                                    findConsentChildren(
                                        consentItem.consent_children,
                                        child.id
                                    )
                                } else {
                                    null
                                }
                                consentChild = ConsentChild()
                                consentChild.child = child
                                consentChild.status = if (cc != null) cc.status else "denied"
                                consentChild.fk_Child = myChild.id
                                consentChild.fk_ConsentItem = consentItem.consent_id
                                store.insert(consentChild)
                            }
                        }
                    }
                }
                // Reads from the database rather than the reply, so the posted item has the stored
                // state.
                val item = appDb.msa2Store().selectConsentItemById(consentId)
                if (item != null) {
                    findConsent.postValue(item)
                }
            }
            showProgress(false)
        }

    }

    /**
     * Syncs consent data exactly as consentUpdate does, then builds a map from category to items
     * out of the local tables and publishes it with the ordered category list.
     */
    fun loadConsent() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            withContext(Dispatchers.Main) {
                consentData.value = null
            }
            val schoolId: Int? = getConfigValI("school_id")
            val userId: Int? = getConfigValI("user_id")
            val language = AppDefinition.getInstance().language.code
            var consentItems: List<ConsentItem>? = null
            var myChildren: List<MyChild>? = null
            if (schoolId != null && userId != null) {
                val myChildReply =
                    AppDefinition.getInstance().api.getMyChild(userId, schoolId)
                val reply =
                    AppDefinition.getInstance().api.consentItems(userId, schoolId, language)
                if (myChildReply != null && myChildReply.status && reply != null &&
                    reply.status
                ) {
                    consentItems = reply.mData as List<ConsentItem>
                    myChildren = myChildReply.mData as List<MyChild>
                }
                if (!consentItems.isNullOrEmpty() && myChildren != null) {
                    appDb.runInTransaction {
                        val store = appDb.msa2Store()
                        Logger.logInfo("==== Consent update")
                        store.deleteAllConsentCategoryBind()
                        store.deleteAllConsentItem()
                        store.deleteAllConsentCategory()
                        store.deleteAllConsentChild()
                        store.deleteAllChild()
                        for (consentItem in consentItems) {
                            store.insert(consentItem)
                            if (!consentItem.categories.isNullOrEmpty()) {
                                for (consentCategory in consentItem.categories) {
                                    var cc = store.selectConsentCategoryByName(
                                        consentCategory
                                            .category_name
                                    )
                                    if (cc == null) {
                                        consentCategory.id = 0
                                        consentCategory.id = store
                                            .insertConsentCategory(consentCategory).toInt()
                                        cc = consentCategory
                                    }
                                    val bind =
                                        ConsentCategoryBind(0, cc.id, consentItem.consent_id)
                                    store.insert(bind)
                                }
                            }
                            for (myChild in myChildren) {
                                val consentChild: ConsentChild?
                                var child: Child? = store.selectChildById(myChild.id)
                                if (child == null) {
                                    child = Child(
                                        myChild.id,
                                        myChild.forename,
                                        myChild.surname,
                                        myChild.email
                                    )
                                    store.insert(child)
                                }
                                val cc: ConsentChild?
                                cc = if (consentItem.consent_children != null) {
                                    findConsentChildren(
                                        consentItem.consent_children,
                                        child.id
                                    )
                                } else {
                                    null
                                }
                                consentChild = ConsentChild()
                                consentChild.child = child
                                consentChild.status = if (cc != null) cc.status else "denied"
                                consentChild.fk_Child = myChild.id
                                consentChild.fk_ConsentItem = consentItem.consent_id
                                store.insert(consentChild)
                            }
                        }
                    }
                }
                val cMap = HashMap<ConsentCategory, List<ConsentItem>>()
                val yearGroupCategories =
                    appDb.msa2Store().selectConsentCategoryYearGroups()
                val otherCategories =
                    appDb.msa2Store().selectConsentCategoryOthers()
                val categories = ArrayList<ConsentCategory>()
                // A synthetic category with id -1 is put first and stands for every item; it is
                // never stored.
                categories.add(ConsentCategory(-1, "All", false, -1))
                categories.addAll(yearGroupCategories!!)
                categories.addAll(otherCategories!!)
                // category_order is renumbered by list position. With two year-group categories
                // and one other, All gets 0, the year groups get 1 and 2, and the other gets 3.
                var i = 0
                for (category in categories) {
                    category.category_order = i
                    i++
                }
                // The id -1 entry maps to every stored item; every other category maps to the
                // items bound to its id.
                for (category in categories) {
                    if (category.id == -1) {
                        val cItems = appDb.msa2Store().selectAllConsentItem()
                        cMap[category] = cItems!!
                    } else {
                        val cItems =
                            appDb.msa2Store().selectConsentItemByCategory(category.id)
                        cMap[category] = cItems!!
                    }
                }
                withContext(Dispatchers.Main) {
                    // consentItems is null when the fetch failed, so the list becomes empty, while
                    // consentData is still built from whatever the local tables hold.
                    consentListModel.value = consentItems ?: emptyList()
                    consentData.value = ConsentData(cMap, categories)
                }
            }
            showProgress(false)
        }
    }

    /**
     * A linear search that returns the first entry whose child id equals fkChild; a null list or
     * no match gives null.
     */
    private fun findConsentChildren(list: List<ConsentChild>?, fkChild: Int): ConsentChild? {
        if (list != null) {
            for (consentChild in list) {
                if (consentChild.child?.id == fkChild) {
                    return consentChild
                }
            }
        }
        return null
    }

}

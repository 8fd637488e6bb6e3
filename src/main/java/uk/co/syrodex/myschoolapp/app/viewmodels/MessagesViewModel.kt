/*
 * Fetches push messages and consent items from the api, stores them in the local database and
 * exposes the results to the UI through LiveData. Read state lives only in the read-message table:
 * loadMessages flags fetched messages as read from it and replaces the stored message list, and
 * setMessageAsRead recounts unread messages against that stored list, so its count reflects the
 * last successful loadMessages. loadMessages and loadConsent do their work on Dispatchers.IO and
 * switch to the main thread only to set LiveData values. loadConsent wipes and rebuilds every
 * consent table before reading back the item for the chosen message.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.consent.Child
import uk.co.syrodex.myschoolapp.app.consent.ConsentCategoryBind
import uk.co.syrodex.myschoolapp.app.consent.ConsentChild
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem
import uk.co.syrodex.myschoolapp.app.db.MSA2Database
import uk.co.syrodex.myschoolapp.app.messages.ReadMessage
import uk.co.syrodex.myschoolapp.app.models.Directory
import uk.co.syrodex.myschoolapp.app.models.File
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt
import uk.co.syrodex.myschoolapp.app.mychild.MyChild

class MessagesViewModel : BaseViewModel() {
    /**
     * Holds the last fetched list, with each entry's read flag already set from the read-message
     * table.
     */
    var messages: MutableLiveData<List<PushMessageExt>> = MutableLiveData(emptyList())
    /**
     * Unread total shown to the UI; loadMessages and setMessageAsRead both overwrite it with a
     * fresh count.
     */
    var unreadMessageCount = MutableLiveData(0)
    /**
     * Null while no consent is loaded or when the consent fetch brings back no items.
     */
    var consentItem = MutableLiveData<ConsentItem?>(null)

    fun setUnreadMessageCount(count: Int) {
        unreadMessageCount.value = count
    }

    fun loadMessages() {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()
            val schoolId = getConfigValI("school_id")
            val userId = getConfigValI("user_id")
            val engine = appDb.msa2Store()
            val readMessages = engine.selectReadMessageAll()
            var message: List<PushMessageExt> = emptyList()
            var unreadMessageCount = 0
            val reply = api.getPushMessagesExt(schoolId.toString(), userId.toString(), AppDefinition.getInstance().language.code, false)
            // On a failed or empty reply, message stays empty and the count stays 0, so the UI is
            // cleared rather than left with stale data.
            if(reply != null && reply.status && reply.mData != null){
                message =  reply.mData as List<PushMessageExt>
                var readMessageCount = 0;
                // Each message is checked against the read table by id; a null id throws here.
                message.forEach { m ->
                    if(engine.selectReadMessageById(m.id!!) != null){
                        m.read = true
                        readMessageCount++
                    }
                }
                // For example, 10 fetched messages with 3 found in the read table give 7 unread.
                unreadMessageCount = message.size - readMessageCount
                // Stored, so that setMessageAsRead counts the unread ones among these messages.
                appDb.runInTransaction {
                    // Delete and insert share one transaction, so the stored list is never left
                    // half replaced.
                    engine.deleteAllPushMessages()
                    engine.insertPushMessages(message)
                }
            }

            // LiveData.value may only be set on the main thread, hence the switch from IO.
            withContext(Dispatchers.Main) {
                messages.value = message
                // Qualified with the class name because the local unreadMessageCount shadows the
                // field.
                this@MessagesViewModel.unreadMessageCount.value = unreadMessageCount
            }
            showProgress(false)
        }
    }

    fun clearLoadMessages() {
        viewModelScope.launch {
            // postValue may be called from any thread.
            messages.postValue(emptyList())
        }
    }

    fun setMessageAsRead(msg: PushMessageExt) {
        viewModelScope.launch {
            showProgress()
            val db = MSA2Database.get(context)
            val engine = db.msa2Store()
            // The read marker is inserted only once, so calling this again for the same message
            // adds no duplicate row.
            if(null == engine.selectReadMessageById(msg.id!!)) {
                engine.insertReadMessage(ReadMessage(msg.id!!))
            }
            // Counts the stored messages that have no read marker; for example, 5 stored with 2
            // marked read gives 3.
            val list = engine.selectPushMessages()
            var messageCount = list.size
            list.forEach { n ->
                if(null != engine.selectReadMessageById(n.id!!)) {
                    messageCount--
                }
            }
            // Floors the count at zero.
            messageCount = if(0 > messageCount) { 0 } else { messageCount }
            withContext(Dispatchers.Main){
                this@MessagesViewModel.unreadMessageCount.value = messageCount
            }
            showProgress(false)
        }
    }

    fun loadConsent(msg: PushMessageExt) {
        viewModelScope.launch(Dispatchers.IO) {
            showProgress()

            val userId = getConfigValI("user_id")
            val schoolId = getConfigValI("school_id")
            val language = AppDefinition.getInstance().language.code
            var children: List<MyChild> = emptyList()
            var replyConsentItems: List<ConsentItem> = emptyList()
            // Both config values are asserted non-null here, so a missing user or school id
            // throws.
            var reply = api.getMyChild(userId!!, schoolId!!)
            if(null != reply && reply.status){
                children = reply.mData as List<MyChild>
            }

            reply = api.consentItems(userId, schoolId, language)
            if(null != reply && reply.status){
                replyConsentItems = reply.mData as List<ConsentItem>
            }

            // With no items returned, the stored consent data is left as it is and only
            // consentItem is cleared.
            if(replyConsentItems.isNotEmpty()) {
                appDb.runInTransaction {
                    val store = appDb.msa2Store()
                    // Bind rows are cleared first, since they refer to the items and categories
                    // deleted after them.
                    store.deleteAllConsentCategoryBind()
                    store.deleteAllConsentItem()
                    store.deleteAllConsentCategory()
                    store.deleteAllConsentChild()
                    store.deleteAllChild()

                    replyConsentItems.forEach { item ->
                        var consentChild: ConsentChild?
                        store.insert(item)
                        if (item.categories != null && item.categories!!.size > 0) {
                            item.categories!!.forEach { category ->
                                // Check if the category already exist
                                var cat = store.selectConsentCategoryByName(category.category_name)
                                if (cat == null) {
                                    // Category not exist so insert it and update its ID
                                    category.id = 0
                                    category.id =
                                        store.insertConsentCategory(category).toInt()
                                    cat = category
                                }
                                store.insert(
                                    ConsentCategoryBind(
                                        0,
                                        cat.id,
                                        item.consent_id
                                    )
                                )
                            }
                        }
                        // Insert every child
                        children.forEach { c ->
                            consentChild = ConsentChild()
                                // Check if Child is in database
                                var child = store.selectChildById(c.id)
                                // A child is stored once, and later items reuse the stored row.
                                if (null == child) {
                                    // Child not exist so insert it and update its ID
                                    child = Child(c.id, c.forename, c.surname, c.email)
                                    store.insert(child)
                                }
                                val cons = if (null != item.consent_children) findConsentChildren(
                                    item.consent_children!!,
                                    child.id
                                ) else null
                                consentChild!!.child = child
                                // A child with no matching entry in the item's consent_children is
                                // recorded as "denied".
                                consentChild!!.status = if (cons != null) cons.status else "denied"
                                consentChild!!.fk_Child = c.id
                                consentChild!!.fk_ConsentItem = item.consent_id
                                store.insert(consentChild!!)
                        }
                    }
                }

                val store = appDb.msa2Store()
                // Read back after the rebuild and looked up by the message's consent_id, so the
                // result is null if the message's item was not among those returned.
                val replyItem = store.selectConsentItemById(msg.consent_id!!.toInt())
                withContext(Dispatchers.Main) {
                    consentItem.value = replyItem
                }
            } else{
                withContext(Dispatchers.Main) {
                    consentItem.value =  null
                }
            }
            showProgress(false)
        }
    }

    fun loadConsentClear(){
        viewModelScope.launch {
            // Routed through withContext so the value is set on the main thread.
            withContext(Dispatchers.Main) {
                consentItem.value =  null
            }
        }
    }

    /**
     * Linear search that returns the first entry whose child id matches; a null list or no match
     * returns null.
     */
    fun findConsentChildren(consentChildren: List<ConsentChild>?, id: Int): ConsentChild? {
        if (consentChildren == null) return null
        for (child in consentChildren) {
            if (child.child?.id == id) return child
        }
        return null
    }

    @Throws(Exception::class)
    fun findDocumentById(documentId: Int, schoolId: Int): File?{
        val store = appDb.msa2Store()
        val userId = getConfigValI("user_id")
        val listReply = api.getFiles(schoolId.toString(), userId.toString(), AppDefinition.getInstance().language.code )
        if(listReply.status && listReply.mData != null){
            val directories: List<Directory> = listReply.mData as List<Directory>
            for(dir in directories){
                for(file in dir.files) {
                    // The Int documentId is widened to Long to compare with the file id.
                    if(file.id != null && file.id == documentId.toLong()){
                        return file
                    }
                }
            }
        }
        return null
    }
}

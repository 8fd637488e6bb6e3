package uk.co.syrodex.myschoolapp.app.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.firebase.messaging.FirebaseMessaging
import com.tordaren.uitoolkit2.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.localization.Translation

/**
 * Server calls of the start, sign-in and school choice screens, and their results as LiveData.
 */
open class ApiViewModel : BaseViewModel() {
    var translations: MutableLiveData<List<Translation>> = MutableLiveData()
    val _token: MutableLiveData<String> = MutableLiveData()
    val token: LiveData<String> = _token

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
}

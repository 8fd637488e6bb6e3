/*
 * Launches an empty coroutine on the Default dispatcher and returns at once without waiting.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * GlobalScope is a delicate API, so the opt-in is required; the coroutine outlives any view model
 * scope.
 */
@OptIn(DelicateCoroutinesApi::class)
suspend fun MainViewModel.trackEvent()
{
    // The launched coroutine does no work
    GlobalScope.launch(context = Dispatchers.Default) {
    }
}

/*
 * Fires an empty coroutine on the Default dispatcher and returns immediately without joining it.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The opt-in covers GlobalScope's delicate API; the launch is not cancelled with the view model.
 */
@OptIn(DelicateCoroutinesApi::class)
suspend fun MainViewModel.trackEvents()
{
    // The launched coroutine does no work
    GlobalScope.launch(context = Dispatchers.Default) {
    }
}

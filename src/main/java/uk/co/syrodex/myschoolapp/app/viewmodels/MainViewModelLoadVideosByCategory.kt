/*
 * Hands the list straight to onResult, discarding its Boolean return, then calls
 * showProgress(false).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.Video

suspend fun MainViewModel.loadVideosByCategory(onResult : (List<Video>) -> Boolean, l : List<Video>)
{
    onResult(l)
    showProgress(false)
}

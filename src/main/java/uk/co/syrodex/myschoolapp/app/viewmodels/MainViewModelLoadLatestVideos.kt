/*
 * Passes the list to onResult unchanged, ignores its Boolean result, then calls
 * showProgress(false).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.Video

suspend fun MainViewModel.loadLatestVideos(onResult : (List<Video>) -> Boolean, list : List<Video>)
{
    onResult(list)
    showProgress(false)
}

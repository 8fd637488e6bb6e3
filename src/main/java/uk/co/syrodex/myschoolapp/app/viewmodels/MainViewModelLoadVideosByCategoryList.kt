/*
 * Forwards the list to onResult without filtering, ignores the returned Boolean, then calls
 * showProgress(false).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.Video

suspend fun MainViewModel.loadVideosByCategoryList(onResult : (List<Video>) -> Boolean, list : List<Video>)
{
    onResult(list)
    showProgress(false)
}

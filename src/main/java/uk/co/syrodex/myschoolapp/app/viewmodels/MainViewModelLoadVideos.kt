/*
 * Replaces the whole videos value with the given category-to-list map, then calls
 * showProgress(false).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.models.Video

suspend fun MainViewModel.loadVideos(map : Map<Category, List<Video>>)
{
    videos.value = map
    showProgress(false)
}

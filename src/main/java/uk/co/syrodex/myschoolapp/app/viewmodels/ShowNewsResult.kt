/*
 * Hands the list to onResult, ignoring its Boolean result, then calls showProgress(false).
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

internal suspend fun NewsViewModel.showNewsResult(list: List<News>, onResult: (List<News>) -> Boolean) {
    onResult(list)
    showProgress(false)
}

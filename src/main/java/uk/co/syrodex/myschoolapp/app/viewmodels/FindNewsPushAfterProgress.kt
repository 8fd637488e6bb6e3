/*
 * Calls showProgress(false) before handing the possibly null news to onResult, returning its
 * answer.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

suspend fun NewsViewModel.findNewsPushAfterProgress(
    onResult: (News?) -> Boolean,
    news: News?
): Boolean {
    showProgress(false)
    return onResult(news)
}

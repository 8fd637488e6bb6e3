/*
 * Calls onResult before showProgress(false), unlike the find helpers, and discards the Boolean it
 * returns.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

suspend fun NewsViewModel.notifyPushNews(
    onResult: (News) -> Boolean,
    news: News
) {
    onResult(news)
    showProgress(false)
}

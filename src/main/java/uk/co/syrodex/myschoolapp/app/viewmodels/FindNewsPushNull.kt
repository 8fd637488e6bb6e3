/*
 * Calls showProgress(false), then reports no result by passing null to onResult and returning its
 * answer.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

suspend fun NewsViewModel.findNewsPushNull(
    onResult: (News?) -> Boolean
): Boolean {
    showProgress(false)
    return onResult(null)
}

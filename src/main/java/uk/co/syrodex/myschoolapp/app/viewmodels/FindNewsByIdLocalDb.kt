/*
 * Passes the possibly null news item to listener and returns its Boolean answer.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

internal fun findNewsByIdLocalDb(
    listener: (News?) -> Boolean,
    newsDb: News?
): Boolean {
    return listener(newsDb)
}

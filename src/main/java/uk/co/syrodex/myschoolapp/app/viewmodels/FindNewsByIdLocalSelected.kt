/*
 * Passes the non-null selected news item to listener and returns the listener's Boolean answer.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

internal fun findNewsByIdLocalSelected(
    listener: (News) -> Boolean,
    selNews: News
): Boolean {
    return listener(selNews)
}

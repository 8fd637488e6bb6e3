/*
 * Makes the given non-null selected news item the current findNews value.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

fun NewsViewModel.setFindNewsFromSelection(selNews: News) {
    findNews.value = selNews
}

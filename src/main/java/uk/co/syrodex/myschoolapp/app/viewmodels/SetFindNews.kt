package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

fun NewsViewModel.setFindNews(newsDb: News?) {
    // A null newsDb clears findNews, the same as findNewsClear.
    findNews.value = newsDb
}

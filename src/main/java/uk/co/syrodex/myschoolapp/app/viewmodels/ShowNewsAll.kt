package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

/**
 * Sets newsList to the filled list, then calls showProgress with false.
 */
internal suspend fun NewsViewModel.showNewsAll(filledNewsList: List<News>) {
    newsList.value = filledNewsList
    showProgress(false)
}

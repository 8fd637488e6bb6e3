/*
 * Loads all news from the store and attaches each item's images, one query per item.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.news.News

internal fun NewsViewModel.fillNewsAll(): List<News> {
    val store = appDb.msa2Store()
    val filledNewsList = store.selectNews()
    filledNewsList.forEach {
        it.image_array = store.selectImageNewsByNewsId(it.id)
    }
    return filledNewsList
}

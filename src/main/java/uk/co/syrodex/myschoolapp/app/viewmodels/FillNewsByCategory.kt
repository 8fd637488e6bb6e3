/*
 * Loads news for one category, or for all when the category's order is -1, then attaches each
 * item's images.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.news.News

internal fun NewsViewModel.fillNewsByCategory(category: Category): List<News> {
    val store = appDb.msa2Store()
    // Any order other than -1 filters by the category id.
    val filledNewsList = if (category.category_order != -1) {
        store.selectNewsByCategory(category.id)
    } else {
        // Signifies all categories.
        store.selectNews()
    }
    filledNewsList.forEach {
        it.image_array = store.selectImageNewsByNewsId(it.id)
    }
    return filledNewsList
}

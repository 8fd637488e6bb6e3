/*
 * Stores the clicked news item from newsCurrent as the selection, then records the category and
 * reloads news: all news when category is null, otherwise through the caller's per-category
 * loader.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref
import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.news.News

// loadNewsByCategory is private to NewsViewModel, so the caller passes it in.
suspend fun NewsViewModel.applyClickedNews(
    newsCurrent: Ref.ObjectRef<News?>,
    category: Category?,
    loadNewsByCategory: suspend (Category) -> Unit
) {
    selectedNews.value = newsCurrent.element
    // A null category also clears any previous category selection.
    if (category == null) {
        selectedCategory.value = null
        loadNewsAll()
    } else {
        selectedCategory.value = category
        loadNewsByCategory(category)
    }
}

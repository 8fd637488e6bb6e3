package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.Category
import uk.co.syrodex.myschoolapp.app.news.News

/**
 * Publishes the category-to-news map through postValue rather than direct value assignment.
 */
internal fun NewsViewModel.postNews(tree: Map<Category, List<News>>) {
    news.postValue(tree)
}

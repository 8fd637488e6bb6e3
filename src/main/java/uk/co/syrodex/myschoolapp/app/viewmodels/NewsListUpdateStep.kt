package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref
import uk.co.syrodex.myschoolapp.app.news.News

// Writes the local-store news list into state and clears the loading indicator once it is ready.
internal class NewsListUpdateStep(
    private val model: NewsViewModel,
    private val list: Ref.ObjectRef<List<News>>
) {
    suspend fun run() {
        // The list is set before the indicator is cleared, so it is already in place when loading
        // ends.
        model.newsList.value = list.element
        model.showProgress(false)
    }
}

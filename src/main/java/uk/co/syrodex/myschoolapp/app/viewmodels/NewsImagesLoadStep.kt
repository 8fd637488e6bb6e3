package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.jvm.internal.Ref
import uk.co.syrodex.myschoolapp.app.news.News

// Reloads the news list from the local store and attaches each item's images.
internal class NewsImagesLoadStep(
    private val model: NewsViewModel,
    private val list: Ref.ObjectRef<List<News>>
) {
    fun run() {
        val msa2Store = model.appDb.msa2Store()
        // Replacing the holder's element lets later steps that share it see this fresh list.
        list.element = msa2Store.selectNews()
        for (news in list.element) {
            // One image query per news item; an empty list makes no queries.
            news.image_array = msa2Store.selectImageNewsByNewsId(news.id)
        }
    }
}

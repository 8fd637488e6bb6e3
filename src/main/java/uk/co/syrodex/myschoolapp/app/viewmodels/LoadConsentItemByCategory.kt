/*
 * Queries consent items from msa2Store, either all of them or those matching the category's name,
 * then hands the list to the listener on the main dispatcher.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

import uk.co.syrodex.myschoolapp.app.consent.ConsentCategory
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem

/**
 * The queries run on whatever dispatcher the caller uses; only the listener call switches to Main,
 * and its Boolean result is dropped.
 */
internal suspend fun ApiViewModel.loadConsentItemByCategory(category: ConsentCategory, listener: (List<ConsentItem>)->Boolean) {
    val list = Ref.ObjectRef<List<ConsentItem>>()
    list.element = emptyList()
    // a category id of -1 selects the items of all categories
    if (category.id == -1) {
        list.element = appDb.msa2Store().selectAllConsentItem()
    } else {
        list.element = appDb.msa2Store().selectConsentItemByCategoryName(category.category_name)
    }
    withContext(Dispatchers.Main) {
        listener(list.element)
    }
}

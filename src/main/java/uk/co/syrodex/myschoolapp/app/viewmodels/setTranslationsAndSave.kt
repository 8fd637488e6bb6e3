/*
 * Publishes the reply's translation list on the view model, then passes the same list to the
 * AppDefinition singleton's setTranslations.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

import uk.co.syrodex.myschoolapp.app.AppDefinition
import uk.co.syrodex.myschoolapp.app.localization.Translation

fun setTranslationsAndSave(viewModel: ApiViewModel, reply : Reply) {
    viewModel.translations.value = reply.mData as List<Translation>
    val app = AppDefinition.getInstance()
    app.setTranslations(reply.mData as List<Translation>)
}

/*
 * Publishes the reply's mData as the translation list; a non-List payload throws
 * ClassCastException here.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

import uk.co.syrodex.myschoolapp.app.localization.Translation

fun setTranslations(viewModel: ApiViewModel, reply : Reply) {
    viewModel.translations.value = reply.mData as List<Translation>
}

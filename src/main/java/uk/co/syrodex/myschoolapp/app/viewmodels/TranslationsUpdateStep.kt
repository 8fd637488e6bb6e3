package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply
import uk.co.syrodex.myschoolapp.app.localization.Translation

// Writes the translations carried by the reply into the model state.
@Suppress("UNCHECKED_CAST")
internal class TranslationsUpdateStep(
    private val model: NewsViewModel,
    private val reply: Reply
) {
    fun run() {
        // The cast is unchecked: element types are not verified, so a mismatch fails only when
        // items are read.
        model.translation.value = reply.mData as List<Translation>
    }
}

/*
 * When invoked, stores the reply's mData in the view model's uploadCheck; the cast throws unless
 * mData holds a Boolean.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

internal class UploadCheckResult (private val model: MainViewModel, private val reply: Reply) {

    operator fun invoke() {

        model.uploadCheck.value = reply.mData as Boolean

    }

}

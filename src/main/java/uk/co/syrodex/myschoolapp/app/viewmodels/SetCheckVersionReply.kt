/*
 * Keeps the Reply given at construction and stores it in the view model's checkVersionReply on
 * each run.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply

class SetCheckVersionReply(private val viewModel: ApiViewModel, private val reply: Reply) {
    fun run() { viewModel.checkVersionReply.value = reply }
}

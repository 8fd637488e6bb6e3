/*
 * Clears the stored userErrorReplyForgotten reply by setting it to null when run.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class ClearUserErrorReplyForgotten(private val viewModel: ApiViewModel) {
    fun run() { viewModel.userErrorReplyForgotten.value = null }
}

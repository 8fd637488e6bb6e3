/*
 * Holds a token string given at construction and hands it to the view model's _token through
 * postValue, not a direct assignment.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

class PostFcmToken(private val viewModel: ApiViewModel, private val tok: String) {
    fun run() { viewModel._token.postValue(tok) }
}

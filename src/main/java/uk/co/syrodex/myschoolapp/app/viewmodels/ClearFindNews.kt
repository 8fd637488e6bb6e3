/*
 * Clears findNews by setting it to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun NewsViewModel.findNewsClear() {
    findNews.value = null
}

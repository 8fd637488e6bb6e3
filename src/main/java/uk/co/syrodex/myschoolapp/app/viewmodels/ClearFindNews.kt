package uk.co.syrodex.myschoolapp.app.viewmodels

fun NewsViewModel.clearFindNews() {
    // Same effect as calling setFindNews with null.
    findNews.value = null
}

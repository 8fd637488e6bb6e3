/*
 * Sets binaryFile to null, with the same effect as clearLocalBinaryFile.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun ApiViewModel.clearShareBinaryFile() {
    this.binaryFile.value = null
}

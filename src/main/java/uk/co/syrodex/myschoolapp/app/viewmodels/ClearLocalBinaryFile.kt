/*
 * Drops the held binary file by setting binaryFile to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun ApiViewModel.clearLocalBinaryFile() {
    this.binaryFile.value = null
}

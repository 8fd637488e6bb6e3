/*
 * Keeps the given file as the view model's binaryFile value.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import java.io.File

fun ApiViewModel.setShareBinaryFile(f: File) {
    this.binaryFile.value = f
}

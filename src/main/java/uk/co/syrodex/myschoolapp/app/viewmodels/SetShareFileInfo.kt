/*
 * Stores the extension, title and guid exactly as setLocalShareFileInfo does.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun ApiViewModel.setShareFileInfo(ext: String, title: String, fileGuid: String) {
    this.extFileName.value = ext
    this.shareFileTitle.value = title
    this.shareFileGuid.value = fileGuid
}

/*
 * Stores a shared file's extension, title and guid in three view-model values.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

fun ApiViewModel.setLocalShareFileInfo(ext: String, title: String, fileGuid: String) {
    this.extFileName.value = ext
    this.shareFileTitle.value = title
    this.shareFileGuid.value = fileGuid
}

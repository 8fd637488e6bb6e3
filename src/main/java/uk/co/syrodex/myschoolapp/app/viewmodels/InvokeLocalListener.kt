/*
 * Calls the given listener with the file and its guid, and returns the listener's Boolean.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import java.io.File

fun ApiViewModel.invokeLocalListener(
    listener: (file: File, guid: String) -> Boolean,
    f: File,
    fileGuid: String
): Boolean = listener.invoke(f, fileGuid)

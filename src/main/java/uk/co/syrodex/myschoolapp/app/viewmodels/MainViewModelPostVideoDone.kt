/*
 * Marks uploadVideo as true; postVideo resets it to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

suspend fun MainViewModel.postVideoDone()
{
    uploadVideo.value = true
}

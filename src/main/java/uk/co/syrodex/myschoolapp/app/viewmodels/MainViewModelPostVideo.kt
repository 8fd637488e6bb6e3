/*
 * Resets uploadVideo to null, undoing the true that postVideoDone stores.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

suspend fun MainViewModel.postVideo()
{
    uploadVideo.value = null
}

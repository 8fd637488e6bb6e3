/*
 * Clears the selected fragment by setting selFragment to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

suspend fun MainViewModel.clearSelFragment()
{
    selFragment.value = null
}

/*
 * Stores the given fragment number in selFragment; clearSelFragment sets it back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

suspend fun MainViewModel.selFragment(fragment : Int)
{
    selFragment.value = fragment
}

/*
 * Resets pushGroups on AccountViewModel to an empty list, dropping any loaded groups.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import kotlin.collections.emptyList

internal fun AccountViewModel.loadPushGroupsBody() {
    pushGroups.value = emptyList()
}

/*
 * Stores the given User in ApiViewModel.user, replacing any value it held.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.User

internal fun ApiViewModel.setLoginUser(usr: User) {
    this.user.value = usr
}

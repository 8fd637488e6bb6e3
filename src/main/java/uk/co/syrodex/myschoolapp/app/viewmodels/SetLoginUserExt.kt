/*
 * Stores the given User in userExt, which clearLoginUserExt later sets back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.User

internal fun ApiViewModel.setLoginUserExt(usr: User) {
    this.userExt.value = usr
}

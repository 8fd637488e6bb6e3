/*
 * Stores the given User in userRegister, which clearRegisterUser later sets back to null.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import uk.co.syrodex.myschoolapp.app.models.User

internal fun ApiViewModel.setRegisterUser(usr: User) {
    this.userRegister.value = usr
}

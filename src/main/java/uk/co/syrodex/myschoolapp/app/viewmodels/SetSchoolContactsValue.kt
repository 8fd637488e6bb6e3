/*
 * Copies a reply's mData into the view model's schoolContacts value.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts

class SetSchoolContactsValue(
    private val viewModel: AccountViewModel,
    private val reply: Reply
) {
    fun execute() {
        // Throws if mData is null or is not a SchoolContacts.
        viewModel.schoolContacts.value = (reply.mData as SchoolContacts)
    }
}

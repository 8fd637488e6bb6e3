/*
 * Copies a reply's mData into the view model's pushGroups list.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels

import com.tordaren.uitoolkit2.models.Reply
import uk.co.syrodex.myschoolapp.app.models.PushGroups

class SetPushGroupsValue(private val viewModel: AccountViewModel, private val groups: Reply) {
    fun execute() {
        // Fails at run time if mData is not a List.
        viewModel.pushGroups.value = groups.mData as List<PushGroups>
    }
}

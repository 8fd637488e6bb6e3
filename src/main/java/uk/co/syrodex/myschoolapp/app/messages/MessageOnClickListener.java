package uk.co.syrodex.myschoolapp.app.messages;

import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;

/**
 * Implemented by the host activity: a message row was tapped outside its own row view.
 */
public interface MessageOnClickListener {
    void onMessageClicked(PushMessageExt message);
}
